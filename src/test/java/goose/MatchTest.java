/*
 * Plays matches through the phone's keys: colour picking, die and walk, goose cells, the winning
 * cell, saving with the left soft key and restoring on relaunch. throwDie and walk let a test
 * replace the roll with a chosen count, and several tests set GameEngine fields by hand to reach a
 * cell fast.
 */
package goose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MatchTest extends Phone {

	// Throws the die and waits until it rests; the die shows moveSteps + 1 dots
	static void throwDie( GameEngine g ) throws Exception {
		press( Canvas.FIRE );
		waitFor( () -> g.animStep > 25 );
	}

	// Walks the token the given number of cells and waits until it stops
	static void walk( GameEngine g, int cells ) throws Exception {
		// Stored as cells - 1, so walk(g, 4) from cell 0 stores 3 and the token stops on 4, which
		// the goose test then turns into 8.
		g.moveSteps = (byte) ( cells - 1 );
		press( Canvas.FIRE );
		waitFor( () -> g.moveSteps == 0 );
	}

	// Job 4: colours already taken are skipped; "Comenzar" needs two picks
	@Test
	public void eachPlayerPicksAFreeColour() throws Exception {
		mainMenu();
		press( Canvas.FIRE );
		press( Canvas.FIRE );
		waitFor( () -> screen() instanceof BoardCanvas );
		BoardCanvas b = (BoardCanvas) screen();
		GameEngine g = Oca.app.state;
		// DOWN moves to colour 1 and FIRE gives it to player 1; the cursor then shows 2 because 1
		// is taken, and UP skips 1 back to 0.
		press( Canvas.DOWN );
		press( Canvas.FIRE );
		assertEquals( 2, b.imgindex );
		press( Canvas.UP );
		assertEquals( 0, b.imgindex );
		// With one pick the left soft key leaves state 0, since starting needs two players.
		press( -6 );
		assertEquals( 0, g.state );
		press( Canvas.FIRE );
		press( -6 );
		assertEquals( 1, g.state );
		assertEquals( 2, g.playerCount );
		assertEquals( 1, g.playerColors[ 0 ] );
		assertEquals( 0, g.playerColors[ 1 ] );
		assertEquals( TextFile.lines[ 2 ] + " 1", b.messages[ 0 ][ 1 ] );
	}

	// Job 5: a key throws the die and a key stops it; the next walks the token cell by cell while FIRE
	// waits; the board follows the token and scrolls by hand; FIRE then applies the cell
	@Test
	public void aTurnThrowsTheDieAndWalksTheToken() throws Exception {
		GameEngine g = newMatch( false );
		BoardCanvas b = (BoardCanvas) screen();
		// This seed rolls a 6
		g.random = new Random( 1 );
		press( Canvas.FIRE );
		assertEquals( 2, g.state );
		press( Canvas.FIRE );
		assertEquals( 70, g.dieY );
		waitFor( () -> g.animStep > 25 );
		press( Canvas.FIRE );
		assertEquals( 3, g.state );
		assertEquals( 6, g.moveSteps );
		// This FIRE starts the walk, yet state stays 3 until the token stops and another FIRE
		// applies the cell.
		press( Canvas.FIRE );
		assertEquals( 3, g.state );
		waitFor( () -> g.moveSteps == 0 );
		assertEquals( 6, g.playerPos[ 0 ] );
		int y = b.scrollY;
		assertTrue( y > 0 );
		press( Canvas.UP );
		waitFor( () -> b.scrollY < y );
		// UP scrolls for as long as it is held, so the release is sent by hand before FIRE applies
		// the cell.
		b.keyReleased( b.getKeyCode( Canvas.UP ) );
		press( Canvas.FIRE );
		assertNotEquals( 3, g.state );
	}

	// Job 6 through the keys: a goose sends the token on and the player rolls again; against the phone,
	// player 2's turn line is the phone's own
	@Test
	public void gooseRollsAgainAndThePhoneTakesItsTurn() throws Exception {
		GameEngine g = newMatch( true );
		BoardCanvas b = (BoardCanvas) screen();
		throwDie( g );
		walk( g, 4 );
		press( Canvas.FIRE );
		assertEquals( 8, g.playerPos[ 0 ] );
		assertEquals( TextFile.lines[ 8 ], b.messages[ 0 ][ 2 ] );
		// The goose gives the same player another throw (state 2); walking 1 cell from 8 ends on
		// plain cell 9, which passes the turn.
		press( Canvas.FIRE );
		assertEquals( 2, g.state );
		waitFor( () -> g.animStep > 25 );
		walk( g, 1 );
		press( Canvas.FIRE );
		assertEquals( 1, g.state );
		assertEquals( 1, g.currentPlayer );
		assertEquals( TextFile.lines[ 3 ], b.messages[ 1 ][ 1 ] );
	}

	// Job 7: cell 62 shows the winner; any key clears the saved game and returns to the main menu
	@Test
	public void reachingTheLastCellWinsAndClearsTheSave() throws Exception {
		GameEngine g = newMatch( false );
		BoardCanvas b = (BoardCanvas) screen();
		Oca.app.saveGame();
		throwDie( g );
		// Column 2 of cellCoords counts the tokens on a cell, so the count moves with the token
		// from 0 to 59; walking 3 then reaches 62.
		g.cellCoords[ 0 ][ 2 ]--;
		g.playerPos[ 0 ] = 59;
		g.cellCoords[ 59 ][ 2 ]++;
		walk( g, 3 );
		press( Canvas.FIRE );
		assertEquals( 5, g.state );
		assertEquals( TextFile.lines[ 24 ] + " 1", b.messages[ 0 ][ 0 ] );
		press( Canvas.UP );
		assertEquals( 0, menu().selection );
		Oca.app.loadGame();
		assertFalse( Oca.app.hasSave );
	}

	// Job 8: the left soft key saves once the token has stopped, and continue resumes the match
	@Test
	public void leftSoftKeySavesAndContinueResumes() throws Exception {
		GameEngine g = newMatch( false );
		throwDie( g );
		// 5 gives a 6-cell walk; the first -6 comes while the token still moves and is ignored,
		// the board staying up.
		g.moveSteps = 5;
		press( Canvas.FIRE );
		press( -6 );
		assertTrue( screen() instanceof BoardCanvas );
		waitFor( () -> g.moveSteps == 0 );
		press( -6 );
		MenuCanvas m = menu();
		// Saving leaves the menu on continue; the record's byte 0 holds the 4 players and byte 7
		// the first token's cell 6.
		assertEquals( 1, m.selection );
		byte[] rec = RecordStore.openRecordStore( "PARTIDA", false ).getRecord( 1 );
		assertEquals( 4, rec[ 0 ] );
		assertEquals( 6, rec[ 7 ] );
		press( Canvas.FIRE );
		waitFor( () -> screen() instanceof BoardCanvas );
		assertEquals( 3, g.state );
		assertEquals( 6, g.playerPos[ 0 ] );
	}

	// Job 9: the next launch reads the save back and continue gives the next player the turn; a record
	// with no players is no save
	@Test
	public void nextLaunchRestoresTheSave() throws Exception {
		newMatch( false );
		Oca.app.saveGame();
		Oca.app.startApp();
		MenuCanvas m = menu();
		assertEquals( 1, m.selection );
		GameEngine g = Oca.app.state;
		assertEquals( 4, g.playerCount );
		press( Canvas.FIRE );
		waitFor( () -> screen() instanceof BoardCanvas );
		// Loading moves the turn on by one, as RulesTest also shows, so a save taken on the first
		// player's turn resumes with currentPlayer 1.
		assertEquals( 1, g.state );
		assertEquals( 1, g.currentPlayer );

		// Twenty zero bytes mean 0 players in byte 0, which loading treats as no save, so the menu
		// opens on new game.
		Oca.app.writeRecord( new byte[ 20 ] );
		Oca.app.startApp();
		assertFalse( Oca.app.hasSave );
		assertEquals( 0, menu().selection );
	}
}
