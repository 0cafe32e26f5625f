package br.com.draderex.love;

import com.ansca.corona.CoronaActivity;

/**
 * The game's Corona activity: the engine creates the Lua runtime and runs the game in it.
 */
public class LoveActivity extends CoronaActivity {
}
