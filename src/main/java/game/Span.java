package game;

/**
 * Helper class used to form a linked list.
 */
final class Span
{
	/**
	 * start and end bound the PoolNode chain; length is stored alongside them.
	 */
	int length;
	PoolNode start, end;
}
