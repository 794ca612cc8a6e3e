package game;

/**
 * Helper class used to form a linked list.
 */
final class Span
{
	/**
	 * start and end bound the PoolNode chain; stamp is the sweep that filled it.
	 */
	int stamp;
	PoolNode start, end;
}
