// Stand-in for the anti-addiction SDK's game-account login response.
package com.xmiles.antiaddictionsdk.net.decode;

public class GameAccountLoginResponse {
}
