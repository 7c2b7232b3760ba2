package goose;

import java.util.Random;

/*
 * Gestor de la jugabilidad del juego y de las 63 casillas del tablero
 */
public final class GameEngine implements Runnable {

  /*
   * Inicializamos variables globales
   */
  Oca midlet;
  BoardCanvas view;
  Random random;
  Thread loopThread;
  protected volatile Thread runThread = null;

  long frameStart, frameTime;
  protected int frameDelay = 60;

  byte state, currentPlayer;
  boolean vsPhone, reversed;
  byte pendingFlag;
  byte playerCount;
  byte divisor, moveSteps;
  
  /*
   * Colores, posiciones de los jugadores y turnos de espera
   */
  byte[] playerColors, playerPos, waitTurns;
  
  byte[][] cellCoords;
  
  /*
   * Tipo de cada una de las 63 casillas.
   * 
   * 	-1	Normal				4	Laberinto
   * 	 0	Oca				5	Dados
   * 	 1	Posada				6	Calavera
   * 	 2	Puente				7	Carcel
   * 	 3	Pozo				8	Fin
   */  
  byte[] jumpTable = { //  0   1   2   3   4   5   6   7   8   9
	  
	-1, -1, -1, -1,  0,  2, -1, -1,  0, -1,    	//  0 - 9     
	-1,  2, -1,  0, -1, -1, -1,  0,  1, -1, 	// 10 - 19
	-1, -1,  0, -1, -1,  5,  0, -1, -1, -1, 	// 20 - 29
	 3,  0, -1, -1, -1,  0, -1, -1, -1, -1, 	// 30 - 39
	 0,  4, -1, -1,  0, -1, -1, -1, -1,  0,    // 40 - 49
	-1,  7,  5,  0, -1, -1, -1,  6,  0, -1,    // 50 - 59
	-1, -1,  8                                 // 60 - 62
    
  };
  
  byte animStep;
  short dieY, animTarget, dieX;

  /*
   * Instrucciones principales del motor del juego.
   */
  public GameEngine(Oca midlet) {
    this.midlet = midlet;
    random = new Random();
    playerColors = new byte[4];
  }

  /*
   * Inicializar tablero
   */
  protected final void initBoard() {
    currentPlayer = 0;
    // Each cell holds three values: column, row and how many tokens stand on it. The cells wind
    // inward as a spiral. Every later if overrides the earlier ones, so their order matters. For
    // example, cell 10 gets column 7 and row 15 - 10 = 5, while cell 62 ends at column 3, row 4.
    cellCoords = new byte[63][3];

    for (byte i = 0; i < cellCoords.length; i++) {
      cellCoords[i][0] = i;
      cellCoords[i][1] = 8;
      cellCoords[i][2] = 0;

      if (i > 7) {
        cellCoords[i][0] = 7;
        cellCoords[i][1] = (byte) (15 - i);
      }
      if (i > 15) {
        cellCoords[i][0] = (byte) (22 - i);
        cellCoords[i][1] = 0;
      }
      if (i > 22) {
        cellCoords[i][0] = 0;
        cellCoords[i][1] = (byte) (i - 22);
      }
      if (i > 29) {
        cellCoords[i][0] = (byte) (i - 29);
        cellCoords[i][1] = 7;
      }
      if (i > 35) {
        cellCoords[i][0] = 6;
        cellCoords[i][1] = (byte) (42 - i);
      }
      if (i > 41) {
        cellCoords[i][0] = (byte) (47 - i);
        cellCoords[i][1] = 1;
      }
      if (i > 46) {
        cellCoords[i][0] = 1;
        cellCoords[i][1] = (byte) (i - 45);
      }
      if (i > 51) {
        cellCoords[i][0] = (byte) (i - 50);
        cellCoords[i][1] = 6;
      }
      if (i > 55) {
        cellCoords[i][0] = 5;
        cellCoords[i][1] = (byte) (61 - i);
      }
      if (i > 59) {
        cellCoords[i][0] = (byte) (64 - i);
        cellCoords[i][1] = 2;
      }
      if (i > 61) {
        cellCoords[i][0] = 3;
        cellCoords[i][1] = 4;
      }
    } 
  }

  /*
   * Inicar partida
   */
  protected final void startGame(byte playerCount) {
    try { 
      this.playerCount = playerCount;
      currentPlayer = 0;
      playerPos = new byte[playerCount];
      waitTurns = new byte[playerCount];
      for (int i = 0; i < playerCount; i++) {
        playerPos[i] = 0;
        waitTurns[i] = 0;
      }
      // Every token starts on cell 0, so its count equals the number of players. This needs
      // initBoard to have run first; otherwise the exception is only printed.
      cellCoords[0][2] = playerCount;
    } catch (Exception e) {
      System.out.println("Ini Partida: " + e.toString());
    }
    try {
      view.scrollX = 0;
      view.scrollY = 0;
    } catch (Exception e) {
    }
  }

  /*
   * Pasar turno
   */
  protected final void advanceTurn() {
    // Each player the turn reaches loses one wait turn, except on cell 30, where the count stays
    // until releaseWell clears it. The loop stops at the first player left with no wait. A value
    // of 3 therefore skips two turns (3, 2, 1, then play), and a value of 4 skips three.
    do {
      currentPlayer++;
      if (currentPlayer >= this.playerCount)
        currentPlayer = 0; // Next player
      if (playerPos[currentPlayer] != 30) // Pozo
        waitTurns[currentPlayer]--; // Subtract a wait turn...
    } while (waitTurns[currentPlayer] > 0); // Skip players still waiting out a
                                            // wait...
    if (waitTurns[currentPlayer] < 0)
      waitTurns[currentPlayer] = 0; // 0 is minimum wait...
    try {     
      clearLabels();
      view.messages[0][1] = TextFile.lines[2] + " " + (currentPlayer + 1) ;
      view.messages[1][1] = TextFile.lines[3];
    } catch (Exception e) {
    } 
  }

  /*
   * Limpiar las mensajes
   */
  protected final void clearLabels() { 
    view.messages[0][2] = view.messages[0][1] = view.messages[0][0] = "";
    view.messages[1][2] = view.messages[1][1] = view.messages[1][0] = ""; 
  }

  /*
   * Maquina  de estados de la logica del juego
   */ 
  protected final void handleState(int newState) {
    byte next;
    boolean someoneBehind;
    try {
      switch (newState) {
      case 0:
        initBoard(); 
        midlet.showBoard(0);
        
        view.messages[0][0] = TextFile.lines[38];
        view.messages[0][1] = TextFile.lines[39];
        view.messages[0][2] = TextFile.lines[29];

        view.messages[1][0] = TextFile.lines[35]; 
        break;
         
      case 1: // New Turn
        advanceTurn();
        break;
        
      case 2: // Throwing Dice
        // The masked value is 0..65535, so this gives 0..5. For example, 65534 * 6 + 1 = 393205,
        // and 393205 / 65535 = 5. Case 3 adds one, so the roll is 1..6.
        moveSteps = (byte) (((((random.nextInt() & 0xFFFF) - 1) * 6 + 1) / 65535));
        if (moveSteps < 1) {
          moveSteps = (byte) (-moveSteps);
        }
        view.imgindex = 0; // Holding the dice
        animStep = 0;
        dieX = 0;
        divisor = 5;
        // With divisor 5 the target is 80. The run loop then brings dieY to 70 exactly when
        // animStep reaches 20, since 20 * 20 / 5 = 80.
        animTarget = (short) (400 / divisor);
        dieY = (short) (35 - (animTarget - (animStep * animStep) / divisor));
        reversed = false;
        break;
        
      case 3: // Moving along the board!
        // This returns before the shared state assignment at the end, and it turns the 0..5 roll
        // into 1..6 steps.
        state = (byte) newState; 
        moveSteps++;
        return;
      
      // Landing on 25 or 26 frees everyone waiting in the well before the cell's own effect
      // applies.
      case 4: // Checking if the goose is here...
        if (playerPos[currentPlayer] == 25 || playerPos[currentPlayer] == 26)
          releaseWell();
        // jumpTable has one entry per cell 0..62, so any position in that range is a valid index.
        switch (jumpTable[playerPos[currentPlayer]]) { 
        case -1: // No nothing interesting here...
          // This returns so the final state = newState is skipped and the next turn starts at once.
          state = 1;
          advanceTurn();
          return;
        case 0: // A goose, jump ahead to the next goose...
          clearLabels();
          view.messages[0][0] = TextFile.lines[4];
          view.messages[0][1] = TextFile.lines[6];
          view.messages[0][2] = view.messages[1][2] = TextFile.lines[8];
          view.messages[1][0] = TextFile.lines[5];
          view.messages[1][1] = TextFile.lines[7];
          view.loadBackdrop("/ocaoca.png");
          state = 4; // Goose Bounce
          // The scan stops at the next goose or at cell 62 (type 8), which keeps it inside the
          // table. From 58 it reaches 62 and the player stays put. The count is taken off and put
          // back around the move, so it nets to zero in that case.
          for (next = (byte) (playerPos[currentPlayer] + 1); jumpTable[next] != 0
              && jumpTable[next] != 8; next++) {
          }
          cellCoords[playerPos[currentPlayer]][2]--;
          if (jumpTable[next] == 0)
            playerPos[currentPlayer] = next;
          cellCoords[playerPos[currentPlayer]][2]++;
          break;
        case 1: // Inn... Wait 2 turns
          clearLabels(); 
          view.messages[0][0] = view.messages[1][0] = TextFile.lines[9];
          view.messages[0][1] = view.messages[1][1] = "2 " + TextFile.lines[10];
          view.loadBackdrop("/tavern.png"); 
          state = 4; // Inn Stay
          // 3 means two skipped turns, matching the "2" shown.
          waitTurns[currentPlayer] = 3;
          break;
        case 2: // Bridge
          clearLabels();
          view.messages[0][0] = view.messages[1][0] = TextFile.lines[11];
          view.messages[0][1] = TextFile.lines[4] + " " + TextFile.lines[6];
          view.messages[1][1] = TextFile.lines[5] + " " + TextFile.lines[7];
          view.messages[0][2] = view.messages[1][2] = TextFile.lines[12];
          view.loadBackdrop("/bridge.png");
          state = 4; // Goose Swim
          cellCoords[playerPos[currentPlayer]][2]--;
          if (playerPos[currentPlayer] == 5)
            playerPos[currentPlayer] = 11;
          else
            playerPos[currentPlayer] = 5;
          cellCoords[playerPos[currentPlayer]][2]++;
          break;
        case 3: // Well
          // The player is held only if someone is behind them. On cell 30, advanceTurn never
          // counts this wait down, so only releaseWell ends it.
          someoneBehind = false;
          for (byte i = 0; i < playerPos.length; i++)
            if (playerPos[i] < playerPos[currentPlayer])
              someoneBehind = true;
          clearLabels();
          view.messages[0][0] = view.messages[1][0] = TextFile.lines[13];
          view.loadBackdrop("/well.png");
          state = 4; // Goose Well
          if (someoneBehind) {
            waitTurns[currentPlayer] = 2;  
            view.messages[0][1] = TextFile.lines[14];
            view.messages[1][1] = TextFile.lines[15]; 
          }
          break;
        case 4: // Maze, 2 turns...
          clearLabels();
          view.messages[0][0] = TextFile.lines[16];
          view.messages[1][0] = TextFile.lines[17];
          view.messages[0][1] = view.messages[1][1] = TextFile.lines[18];
          view.loadBackdrop("/maze.png");
          state = 4; // Goose Maze
          cellCoords[playerPos[currentPlayer]][2]--;
          playerPos[currentPlayer] = 33;
          cellCoords[playerPos[currentPlayer]][2]++;
          // 2 means one skipped turn.
          waitTurns[currentPlayer] = 2;
          break;
        case 5: // Dice
          clearLabels();
          view.messages[0][0] = view.messages[1][0] = TextFile.lines[19];
          view.messages[0][1] = TextFile.lines[4] + " " + TextFile.lines[6];
          view.messages[1][1] = TextFile.lines[5] + " " + TextFile.lines[7];
          view.messages[0][2] = view.messages[1][2] = TextFile.lines[20];
          view.loadBackdrop("/dice.png");
          state = 4; // Goose Dice
          cellCoords[playerPos[currentPlayer]][2]--;
          if (playerPos[currentPlayer] == 25)
            playerPos[currentPlayer] = 52;
          else
            playerPos[currentPlayer] = 25;
          cellCoords[playerPos[currentPlayer]][2]++;
          break;
        case 6: // Death :'(
          clearLabels();
          view.messages[0][1] = TextFile.lines[21];
          view.messages[1][1] = TextFile.lines[22];
          view.loadBackdrop("/skull.png"); 
          state = 4; // Goose Death
          cellCoords[playerPos[currentPlayer]][2]--;
          playerPos[currentPlayer] = 0;
          cellCoords[playerPos[currentPlayer]][2]++;
          break;
        case 7:
          clearLabels();
          view.messages[0][0] = view.messages[1][0] = TextFile.lines[23];
          view.messages[0][1] = view.messages[1][1] = "3 " + TextFile.lines[10];
          view.loadBackdrop("/jail.png");
           state = 4; // Goose Prison
          // 4 means three skipped turns, matching the "3" shown.
          waitTurns[currentPlayer] = 4;
          break;
        case 8: // Winner!
          state = 5;
          clearLabels();   
          view.messages[0][0] = TextFile.lines[24] + " " + (currentPlayer + 1);
          view.messages[0][1] = TextFile.lines[25];
          view.messages[1][0] = TextFile.lines[26];
          view.messages[1][1] = TextFile.lines[27];
          return;
        }
      }
      // Every special cell except the winner reaches this line, so state becomes newState. Cases 0
      // to 2 set it here too. Any exception, for example a null view, leaves state unchanged.
      state = (byte) newState;
    } catch (Exception e) {
    }
  }

  /*
   * Cambio de scroll en el tablero, en base al desplazamiento del turno
   */
  protected final void updateScroll(int lastPlayer, int viewModeOrd) {
    try {
    	 if (playerPos[lastPlayer] >= 0) {
          // Cells are 30 px wide and 26 px tall, offset so the token sits near the centre. Cell 62
          // at (3,4) gives 90 - 88 = 2 and 104 - 90 = 14. Only the lower bound is clamped here.
          view.scrollX = cellCoords[playerPos[lastPlayer]][0] * 30 - 88;
          view.scrollY = cellCoords[playerPos[lastPlayer]][1] * 26 - 90; 
    	 }
    	 if (view.scrollX < 0)
    		 view.scrollX = 0;
    	 if (view.scrollY < 0)
    		 view.scrollY = 0; 
    } catch (Exception e) {
    	System.out.println("Cambia scroll: "+ e.toString());
	}
  }

  /*
   * Liberacion de los jugadores del pozo
   */
  protected final void releaseWell() {
    for (byte i = 0; i < playerPos.length; i++)
      if (playerPos[i] == 30)
        waitTurns[i] = 0;
  }

  /*
   * Movimientos del jugador
   */
  protected final void stepPlayer() {
    // A token that hits 62 with steps left walks back. With 4 steps from 60 it goes 61, 62, 61,
    // 60. Case 2 clears reversed for each roll.
    if (playerPos[currentPlayer] == 62) // Ultima casilla
      reversed = true; // Camino reverso
    // This is checked before leaving the cell, so anyone in the well is freed as soon as a token
    // steps off cell 30.
    if (playerPos[currentPlayer] == 30) // Pozo
      releaseWell();
    // The count on the old cell must drop before the index changes, and the new one rises after,
    // to keep occupant counts exact.
    cellCoords[playerPos[currentPlayer]][2]--;
    if (reversed)
      playerPos[currentPlayer]--;
    else
      playerPos[currentPlayer]++;
    cellCoords[playerPos[currentPlayer]][2]++;
    moveSteps--;
  } 

  /*
   * Hilo del juego donde se actualizan las animaciones de los dados del juego
   * y el desplazamiento del tablero
   */  
  public final void run() {
    loopThread = Thread.currentThread();
    try {
      // Replacing or clearing runThread ends this loop at the next frame.
      while (loopThread == runThread) { 
        frameStart = System.currentTimeMillis(); 
        try {
          // Handle current mode
          switch (state) {
        
          case 2: // Dice toss...
            // Mueve el dado en la pantalla
            if (animStep < 110)
              animStep += 4;
            // dieX rises by 4 and stops at 100, which caps the toss at 25 frames.
            if (dieX < 100 && animStep < 21) {
              dieY = (short) (70 - (animTarget - ((animStep * animStep) / divisor)));
              dieX += 4;
              // Each bounce raises the divisor, giving targets 80, 50, 36, 28. The arc stays wide
              // but lower, and each landing still comes back to 70.
              if (animStep == 20 && dieX < 100) {
                animStep = -20;
                divisor +=3;
                animTarget = (short) ((animStep * animStep) / divisor);
              }
            }
            break;
           // Draging
          case 3:
              // Dragging is clamped to 0..84 horizontally and 0..46 vertically.
              view.scrollX += view.dx;
            if (view.scrollX < 0)
              view.scrollX = 0;
            if (view.scrollX > 84)
              view.scrollX = 84;
              view.scrollY += view.dy;
            if (view.scrollY < 0)
              view.scrollY = 0;
            if (view.scrollY > 46)
              view.scrollY = 46;
            break;

            }
          view.repaint();
          view.serviceRepaints();
        } catch (Exception e) {
        }
        // Each frame is padded to frameDelay, about 60 ms. Object.wait requires holding this
        // monitor.
        frameTime = (System.currentTimeMillis() - frameStart);
        if (frameTime < frameDelay)
          synchronized (this) {
            wait(frameDelay - frameTime);
          }
      }
    } catch (Exception e) {
    }
  }

  final void startThread() {
    // Only one loop thread is started while runThread is set.
    if (runThread == null) {
      runThread = new Thread(this);
      runThread.start();
    }
  }
}
