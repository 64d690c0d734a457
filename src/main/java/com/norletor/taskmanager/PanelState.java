/*
 * Shared by the panel and its gesture listener; dispatchDraw offsets the content only in TRACKING
 * and FLYING.
 */
package com.norletor.taskmanager;

/**
 * States of AppWatchdogPanel: at rest, sliding by animation, following a drag, or finishing a fling.
 */
enum PanelState {
	READY, ANIMATING, TRACKING, FLYING
}
