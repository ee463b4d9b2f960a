// Stand-in for the game's pair type (the game is the host and is not rebuilt).
package com.mojang.datafixers.util

class Pair<F, S>(val first: F, val second: S)
