/*
 * Base for objects filled from a DataReader; readFrom reads nothing unless a subclass overrides
 * it.
 */
package mojo;

public class DataObject extends Component
{

	public void readFrom(DataReader reader)
	{
	}

}
