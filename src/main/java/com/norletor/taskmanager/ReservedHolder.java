/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.norletor.taskmanager;

public final class ReservedHolder {
}
