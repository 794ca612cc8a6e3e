package mojo;

/**
 * Makes the data objects of each type index found in the data files. The game supplies the one
 * instance.
 */
public abstract class TypeFactory
{
	public static TypeFactory instance;

	protected TypeFactory()
	{
		instance = this;
	}

	public abstract DataObject createObject(int id);
}
