package org.ralvovik.mapper.mapping;

import java.util.Vector;

/**
 * The trace of a Log, holding its Events.
 */
public class Trace extends GeneralMappingItem {

	private Log log;
	private Vector<Event> events;

	public Log getLog() {
		return log;
	}

	/**
	 * The link is kept on both sides; the check ends the exchange with Log.setTrace.
	 */
	public void setLog(Log log) {
		if (this.log != log) {
			this.log = log;
			log.setTrace(this);
		}
	}

	public Vector<Event> getEvents() {
		if (events == null) {
			events = new Vector<Event>();
		}
		return events;
	}

	/**
	 * The link is kept on both sides; a repeated add is a no-op.
	 */
	public void addEvent(Event event) {
		if (getEvents().contains(event) == false) {
			getEvents().add(event);
			event.setTrace(this);
		}
	}

}
