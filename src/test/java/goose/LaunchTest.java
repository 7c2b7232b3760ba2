/*
 * Checks a first launch in a fresh JVM: the splash with its 80-pixel image, then the 208-pixel
 * menu screen, with no save in the in-memory record store.
 */
package goose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LaunchTest extends Phone {

	// Job 1: splash, then the main menu on "new game"; without a save LEFT/RIGHT skip "continue"
	@Test
	public void launchShowsSplashThenMenuOnNewGame() throws Exception {
		MenuCanvas m = menu();
		assertEquals( 0, m.screenId );
		assertEquals( 80, m.image.getHeight() );
		waitFor( () -> m.screenId == 1 );
		assertEquals( 208, m.image.getHeight() );
		assertFalse( Oca.app.hasSave );
		assertEquals( 0, m.selection );
		assertEquals( TextFile.lines[ 28 ], m.menuItems[ 0 ][ m.selection ] );
		// Without a save, RIGHT from 0 lands on 2, skipping option 1.
		press( Canvas.RIGHT );
		assertEquals( 2, m.selection );
		press( Canvas.LEFT );
		assertEquals( 0, m.selection );
	}
}
