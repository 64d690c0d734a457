/*
 * Plain mutable holder for one running process on the task screen: TaskListLoader gets each
 * instance from AppTaskView.getTaskInfo, and TaskAdapter reads it to draw a row.
 */
package com.norletor.taskmanager;

public final class AppTask {
	/**
	 * Used by TaskAdapter both as the preference key for the exclusion mark and to look up the row
	 * icon.
	 */
	private String packageName;
	private String name;
	private String description;
	private int pid;
	private int importance;
	/**
	 * Passed to AppUtils.formatSize, which treats it as a byte count when it labels the row.
	 */
	private long memory;
	/**
	 * TaskAdapter divides this by System.currentTimeMillis minus startTime to get the CPU
	 * percentage shown, so both values share that clock's unit.
	 */
	private long cpuTime;
	private long startTime;
	private long bootTime;
	private double cpuUsage;
	
	public final String getPackageName() {
		return packageName;
	}
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final int getPid() {
		return pid;
	}
	public final void setPid(int pid) {
		this.pid = pid;
	}
	public final int getImportance() {
		return importance;
	}
	public final void setImportance(int importance) {
		this.importance = importance;
	}
	public final long getMemory() {
		return memory;
	}
	public final void setMemory(long memory) {
		this.memory = memory;
	}
	public final long getCpuTime() {
		return cpuTime;
	}
	public final void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final double getCpuUsage() {
		return cpuUsage;
	}
	public final void setCpuUsage(double cpuUsage) {
		this.cpuUsage = cpuUsage;
	}
	public final void setBootTime(long bootTime) {
		this.bootTime = bootTime;
	}
}
