package lib.op.lifecycle;

/**
 * An open timed event and how many times it was started.
 */
public class TimeEvent {
	/**
	 * Final: the constructor sets it once and nothing changes it.
	 */
	private final int count;

	public TimeEvent(int count) {
		this.count = count;
	}
}
