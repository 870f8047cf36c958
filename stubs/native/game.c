/* Stand-in for the game's native library: GirlActivity loads libgame.so; the game code is not here. */
