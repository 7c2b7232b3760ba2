/*
 * Exercises the main menu through keys: cycling its five options, the new-game prompt and its back
 * option, the music toggle and its label, and the scrolling help screen. The music test also
 * checks that the setting carries onto the fresh MenuCanvas shown after the colour screen.
 */
package goose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends Phone {

	// Job 2: LEFT/RIGHT cycle new game, continue, music, help and exit
	@Test
	public void leftAndRightCycleTheMainMenu() throws Exception {
		MenuCanvas m = mainMenu();
		// A save makes option 1 reachable, so RIGHT visits 1, 2, 3, 4 and wraps to 0, and LEFT
		// from 0 wraps to 4.
		Oca.app.hasSave = true;
		for ( int i = 1; i <= 5; i++ ) {
			press( Canvas.RIGHT );
			assertEquals( i % 5, m.selection );
		}
		press( Canvas.LEFT );
		assertEquals( 4, m.selection );
		String[] l = TextFile.lines;
		assertArrayEquals( new String[] { l[ 28 ], l[ 29 ], l[ 30 ] + " " + l[ 36 ], l[ 31 ], l[ 32 ] }, m.menuItems[ 0 ] );
	}

	// Job 3: new game opens the prompt, whose back option returns to the main menu
	@Test
	public void newGamePromptGoesBack() throws Exception {
		MenuCanvas m = mainMenu();
		press( Canvas.FIRE );
		assertEquals( 1, m.menuLevel );
		assertEquals( TextFile.lines[ 33 ], m.menuItems[ 1 ][ m.selection ] );
		press( Canvas.RIGHT );
		assertEquals( TextFile.lines[ 34 ], m.menuItems[ 1 ][ m.selection ] );
		press( Canvas.RIGHT );
		assertEquals( TextFile.lines[ 35 ], m.menuItems[ 1 ][ m.selection ] );
		press( Canvas.FIRE );
		assertEquals( 0, m.menuLevel );
		assertEquals( 0, m.selection );
	}

	// Job 10: the music option stops and starts the music, and its label follows, also on the menu
	// shown after the colour screen's "Volver"
	@Test
	public void musicOptionTogglesMusicAndLabel() throws Exception {
		MenuCanvas m = mainMenu();
		assertEquals( Player.STARTED, m.music.getState() );
		select( m, 2 );
		press( Canvas.FIRE );
		assertEquals( TextFile.lines[ 30 ] + " " + TextFile.lines[ 37 ], m.menuItems[ 0 ][ 2 ] );
		assertNotEquals( Player.STARTED, m.music.getState() );

		select( m, 0 );
		press( Canvas.FIRE );
		press( Canvas.FIRE );
		waitFor( () -> screen() instanceof BoardCanvas );
		// The right soft key on the colour screen returns to a different MenuCanvas, whose label
		// and player must still show the music off.
		press( -7 );
		MenuCanvas back = menu();
		assertEquals( TextFile.lines[ 30 ] + " " + TextFile.lines[ 37 ], back.menuItems[ 0 ][ 2 ] );
		assertNotEquals( Player.STARTED, back.music.getState() );
		select( back, 2 );
		press( Canvas.FIRE );
		assertEquals( TextFile.lines[ 30 ] + " " + TextFile.lines[ 36 ], back.menuItems[ 0 ][ 2 ] );
		assertEquals( Player.STARTED, back.music.getState() );
	}

	// Job 11: the help text, broken on '#', scrolls up over ayuda.png; FIRE returns to the menu on help
	@Test
	public void helpScrollsAndFireReturns() throws Exception {
		MenuCanvas m = mainMenu();
		select( m, 3 );
		press( Canvas.FIRE );
		assertEquals( 3, m.screenId );
		assertEquals( TextFile.lines[ 0 ].substring( 0, TextFile.lines[ 0 ].indexOf( '#' ) ), m.helpLines[ 0 ] );
		int y = m.creditsY;
		waitFor( () -> m.creditsY < y );
		press( Canvas.FIRE );
		assertEquals( 1, m.screenId );
		// FIRE returns to screen 1 with the help option (3) still selected.
		assertEquals( 3, m.selection );
	}
}
