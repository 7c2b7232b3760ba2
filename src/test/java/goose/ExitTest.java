/*
 * Drives the exit option over a live match against the phone, checking the goodbye screen, that a
 * key ends the MIDlet, and that byte 0 of the saved record holds the match's 2 players.
 */
package goose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

// In a class of its own: the MIDlet ends here, and each test class has its own JVM
public class ExitTest extends Phone {

	// Job 12: the goodbye text over the logo; any key saves the match and ends the MIDlet
	@Test
	public void exitSavesTheMatchAndEndsTheMidlet() throws Exception {
		newMatch( true );
		MenuCanvas m = mainMenu();
		select( m, 4 );
		press( Canvas.FIRE );
		assertEquals( 6, m.screenId );
		assertEquals( TextFile.lines[ 1 ], m.message );
		// 80 is the splash image height that LaunchTest checks, so the goodbye text sits over that
		// image.
		assertEquals( 80, m.image.getHeight() );
		press( Canvas.UP );
		assertNull( MIDletBridge.getMIDletContext( Oca.app ) );
		assertEquals( 2, RecordStore.openRecordStore( "PARTIDA", false ).getRecord( 1 )[ 0 ] );
	}
}
