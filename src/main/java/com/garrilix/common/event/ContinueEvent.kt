/*
 * Carries a single status code to whoever receives the event.
 */
package com.garrilix.common.event

class ContinueEvent(val statusCode: Int)
