package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mojo.Device;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GlView.class)
public class BootTest
{
	@Test
	public void bootShowsSplashesThenTitle()
	{
		Device device = new Device();
		device.start();
		assertEquals("BootState", device.screen());
		device.seconds(8);
		assertEquals("TitleScreen", device.screen());
	}
}
