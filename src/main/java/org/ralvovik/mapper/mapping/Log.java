package org.ralvovik.mapper.mapping;

/**
 * The root of the event-log structure. A Log always has its Trace.
 */
public class Log extends GeneralMappingItem {

	private Trace trace;

	public Log() {
		setTrace(new Trace());
	}

	public Trace getTrace() {
		return trace;
	}

	/**
	 * The link is kept on both sides; the check ends the exchange with Trace.setLog.
	 */
	public void setTrace(Trace trace) {
		if (this.trace != trace) {
			this.trace = trace;
			trace.setLog(this);
		}
	}

}
