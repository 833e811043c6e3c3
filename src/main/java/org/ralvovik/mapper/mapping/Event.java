package org.ralvovik.mapper.mapping;

/**
 * An event of a Trace.
 */
public class Event extends GeneralMappingItem {

	private Trace trace;

	public Trace getTrace() {
		return trace;
	}

	/**
	 * The link is kept on both sides; the check ends the exchange with Trace.addEvent.
	 */
	public void setTrace(Trace trace) {
		if (this.trace != trace) {
			this.trace = trace;
			trace.addEvent(this);
		}
	}

}
