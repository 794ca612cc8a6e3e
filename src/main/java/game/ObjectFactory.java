/*
 * Builds the game's object table from a raw resource: each entry's type id picks a class in
 * createObject, and the entry then reads its own data. getType and getObject hand out table
 * entries by index, which is how the other classes find levels, screens and the player.
 */
package game;

import mojo.AppHost;
import mojo.BitmapFont;
import mojo.Curve;
import mojo.DataObject;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.SystemFont;
import mojo.TypeFactory;

public final class ObjectFactory extends TypeFactory
{
    /**
     * Filled by load; the indexes used by getType and getObject refer to this table.
     */
    private static DataObject[] types;
    
    public static void load(final String resName) {
        final DataReader rs = AppHost.loadRawResource(resName);
        final TypeFactory factory = TypeFactory.instance;
        final short count = rs.readShort();
        ObjectFactory.types = new DataObject[count];
        // Every object is created before any of them reads its data, so readFrom can fetch entries
        // by index even when they appear later in the table, as GameScene.readFrom does.
        for (int i = 0; i < count; ++i) {
            final DataObject obj = factory.createObject(rs.readShort());
            ObjectFactory.types[i] = obj;
        }
        for (int i = 0; i < count; ++i) {
            ObjectFactory.types[i].readFrom(rs);
        }
        rs.release();
    }
    
    public static DataObject getType(final int idx) {
        return ObjectFactory.types[idx];
    }
    
    /**
     * The cast throws ClassCastException when the entry is not a GameObject.
     */
    public static GameObject getObject(final int idx) {
        return (GameObject)ObjectFactory.types[idx];
    }
    
    @Override
    public final DataObject createObject(final int id) {
        // Ids without a case, such as 6, 11 or 23, reach default and throw.
        switch (id) {
            case 2: {
                return new Curve();
            }
            case 3: {
                return new BitmapFont();
            }
            case 4: {
                return new SystemFont();
            }
            case 5: {
                return new FontRegistry();
            }
            case 7: {
                return new Pickup();
            }
            case 8: {
                return new ShopScreen();
            }
            case 9: {
                return new Chooser();
            }
            case 10: {
                return new SoundEffect();
            }
            case 13: {
                return new Hero();
            }
            case 14: {
                return new PoolableSprite();
            }
            case 15: {
                return new Spawner();
            }
            case 16: {
                return new BossSprite();
            }
            case 17: {
                return new Missile();
            }
            case 18: {
                return new Emitter();
            }
            case 19: {
                return new DebrisSprite();
            }
            case 20: {
                return new GameScene();
            }
            case 21: {
                return new Sequencer();
            }
            case 22: {
                return new Group();
            }
            case 24: {
                return new Wave();
            }
            case 25: {
                return new EnemySprite();
            }
            case 26: {
                return new InfoScreen();
            }
            case 28: {
                return new ListMenu();
            }
            default: {
                throw new IllegalArgumentException("unknown type " + id);
            }
        }
    }
}
