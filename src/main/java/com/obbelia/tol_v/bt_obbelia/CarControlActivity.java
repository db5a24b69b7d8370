package com.obbelia.tol_v.bt_obbelia;

/**
 * Vertical (portrait) arc-driving screen: the same controls, commands and "type" extras as the
 * landscape one, and its TurnState; the manifest sets the orientation.
 */
public class CarControlActivity extends CarControlActivityLandscape {
}
