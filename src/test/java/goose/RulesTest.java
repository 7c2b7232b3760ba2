/*
 * Checks the board rules by calling GameEngine directly instead of through keys: land places a
 * token and applies its cell with handleState(4), turns records who plays next, and stepPlayer
 * moves one cell. It also covers the save record round trip and the text splitting and wrapping
 * helpers.
 */
package goose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class RulesTest extends Phone {

	// Puts a player on a cell, applies it and returns where the player ends
	static int land( GameEngine g, int player, int cell ) {
		g.currentPlayer = (byte) player;
		// Cleared so a wait from an earlier landing in the same test doesn't carry over.
		g.waitTurns[ player ] = 0;
		g.playerPos[ player ] = (byte) cell;
		g.handleState( 4 );
		return g.playerPos[ player ];
	}

	// The players who get the next turns
	static String turns( GameEngine g, int count ) {
		String s = "";
		for ( int i = 0; i < count; i++ ) {
			g.advanceTurn();
			s += g.currentPlayer;
		}
		return s;
	}

	@Test
	public void cellsMoveTheToken() throws Exception {
		GameEngine g = newMatch( false );
		// Seen here: 4 goes to 8 keeping state 4, 5 and 11 swap, 25 and 52 swap, 57 returns to 0,
		// 41 to 33 with two waits, 58 and 9 stay, 9 ending the turn.
		assertEquals( 8, land( g, 0, 4 ) );
		assertEquals( 4, g.state );
		assertEquals( 58, land( g, 0, 58 ) );
		assertEquals( 11, land( g, 0, 5 ) );
		assertEquals( 5, land( g, 0, 11 ) );
		assertEquals( 52, land( g, 0, 25 ) );
		assertEquals( 25, land( g, 0, 52 ) );
		assertEquals( 0, land( g, 0, 57 ) );
		assertEquals( 33, land( g, 0, 41 ) );
		assertEquals( 2, g.waitTurns[ 0 ] );
		assertEquals( 9, land( g, 0, 9 ) );
		assertEquals( 1, g.state );
		assertEquals( 1, g.currentPlayer );
	}

	@Test
	public void innAndJailSkipTurns() throws Exception {
		GameEngine g = newMatch( true );
		land( g, 0, 18 );
		// With two players, "1110" means player 1 takes three turns in a row after cell 18; after
		// cell 51 it takes four.
		assertEquals( "1110", turns( g, 4 ) );
		land( g, 0, 51 );
		assertEquals( "11110", turns( g, 5 ) );
	}

	@Test
	public void wellHoldsWhileSomeoneIsBehindUntilFreed() throws Exception {
		GameEngine g = newMatch( true );
		// With player 1 ahead on 40, landing on 30 sets no wait; with player 1 behind on 10,
		// player 0 sits out.
		g.playerPos[ 1 ] = 40;
		land( g, 0, 30 );
		assertEquals( 0, g.waitTurns[ 0 ] );
		g.playerPos[ 1 ] = 10;
		land( g, 0, 30 );
		assertEquals( "111", turns( g, 3 ) );
		land( g, 1, 26 );
		assertEquals( 0, g.waitTurns[ 0 ] );

		g.playerPos[ 1 ] = 10;
		land( g, 0, 30 );
		// Stepping player 1 from 29 onto 30 sets player 0's count to 2, and the next step off 30
		// clears it.
		g.currentPlayer = 1;
		g.playerPos[ 1 ] = 29;
		g.reversed = false;
		g.stepPlayer();
		assertEquals( 2, g.waitTurns[ 0 ] );
		g.stepPlayer();
		assertEquals( 0, g.waitTurns[ 0 ] );
	}

	@Test
	public void walkBouncesBackOffTheLastCell() throws Exception {
		GameEngine g = newMatch( true );
		// reversed is cleared so steps go forward; past 62 the walk turns back.
		g.playerPos[ 0 ] = 60;
		g.reversed = false;
		String cells = "";
		for ( int i = 0; i < 4; i++ ) {
			g.stepPlayer();
			cells += g.playerPos[ 0 ] + " ";
		}
		assertEquals( "61 62 61 60 ", cells );
	}

	@Test
	public void saveRecordRoundTripsAndBadCountsAreNoSave() throws Exception {
		GameEngine g = newMatch( true );
		g.playerPos[ 0 ] = 12;
		g.playerPos[ 1 ] = 40;
		g.waitTurns[ 1 ] = 3;
		g.currentPlayer = 1;
		g.playerColors[ 0 ] = 2;
		Oca.app.saveGame();
		g.playerPos[ 0 ] = 0;
		g.vsPhone = false;
		Oca.app.loadGame();
		assertTrue( Oca.app.hasSave );
		assertEquals( 2, g.playerCount );
		assertTrue( g.vsPhone );
		assertEquals( 2, g.playerColors[ 0 ] );
		assertArrayEquals( new byte[] { 12, 40 }, g.playerPos );
		assertEquals( 3, g.waitTurns[ 1 ] );
		assertEquals( 1, g.cellCoords[ 12 ][ 2 ] );
		// currentPlayer 1 of 2 comes back as 0, and cellCoords[12][2] shows the token count
		// rebuilt on cell 12.
		assertEquals( 0, g.currentPlayer );

		byte[] rec = new byte[ 20 ];
		// A count of 5 is rejected just like 0.
		rec[ 0 ] = 5;
		Oca.app.writeRecord( rec );
		Oca.app.loadGame();
		assertFalse( Oca.app.hasSave );
	}

	@Test
	public void textIsSplitOnTheSeparatorAndWrapped() throws Exception {
		MenuCanvas m = mainMenu();
		// Empty pieces between and after separators are kept; /none.txt gives an empty array.
		assertArrayEquals( new String[] { "a", "b", "", "" }, TextFile.splitResource( "/split.txt", '*' ) );
		assertEquals( 0, TextFile.splitResource( "/none.txt", '*' ).length );
		Font f = Font.getDefaultFont();
		// '#' forces a break and the width fits exactly "cd ef", so "gh" wraps to its own line.
		Vector lines = m.wrapText( "ab#cd ef gh", 0, f.stringWidth( "cd ef" ), f );
		assertEquals( "[ab, cd ef, gh]", lines.toString() );
	}
}
