/*
 * Launches the MIDlet on first use, reads the shown Canvas, sends keys straight to its keyPressed
 * and polls public game fields; newMatch chains these through the menus and colour screen.
 */
package goose;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts goose.Oca once per test JVM in MicroEmulator's Headless host and presses its keys.
 */
abstract class Phone {

	// Screen shown by the phone
	static Canvas screen() {
		return (Canvas) Display.getDisplay( Oca.app ).getCurrent();
	}

	// Waits up to 10 s for a condition of the game
	static void waitFor( Condition c ) throws Exception {
		// 200 polls of 50 ms give the 10 s; a last check after the loop lets a condition that
		// turns true on the final sleep pass.
		for ( int i = 0; i < 200 && !c.holds(); i++ )
			Thread.sleep( 50 );
		if ( !c.holds() )
			throw new AssertionError( "timed out" );
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	// Launches the MIDlet if needed and waits for a menu that takes keys
	static MenuCanvas menu() throws Exception {
		if ( Oca.app == null )
			Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "goose.Oca" } );
		waitFor( () -> Oca.app.currentscreen != null && screen() == Oca.app.currentscreen && Oca.app.currentscreen.ready );
		return Oca.app.currentscreen;
	}

	// A fresh main menu on "new game"
	static MenuCanvas mainMenu() throws Exception {
		if ( Oca.app == null )
			menu();
		Oca.app.showScreen( (byte) 0, (byte) 1 );
		return menu();
	}

	// Moves the main menu to an option with RIGHT
	static void select( MenuCanvas m, int option ) throws Exception {
		for ( int i = 0; i < 5 && m.selection != option; i++ )
			press( Canvas.RIGHT );
	}

	// Presses a game action (Canvas.FIRE, UP, ...) or a soft key code (-6, -7)
	static void press( int key ) throws Exception {
		Canvas c = screen();
		// Negative values go through as raw key codes, game actions are mapped by this canvas;
		// keyPressed runs synchronously, so its effect is visible when press returns.
		int code = key < 0 ? key : c.getKeyCode( key );
		if ( c instanceof MenuCanvas )
			( (MenuCanvas) c ).keyPressed( code );
		else
			( (BoardCanvas) c ).keyPressed( code );
	}

	// From a fresh main menu: new game, players at this phone or against it, colours picked until the
	// match starts by itself; returns on the first turn screen
	static GameEngine newMatch( boolean againstPhone ) throws Exception {
		mainMenu();
		press( Canvas.FIRE );
		if ( againstPhone )
			press( Canvas.RIGHT );
		press( Canvas.FIRE );
		waitFor( () -> screen() instanceof BoardCanvas );
		// One FIRE per player picks a colour: two against the phone, four at it, after which the
		// match starts by itself.
		for ( int i = 0; i < ( againstPhone ? 2 : 4 ); i++ )
			press( Canvas.FIRE );
		GameEngine game = Oca.app.state;
		waitFor( () -> game.state == 1 );
		return game;
	}
}
