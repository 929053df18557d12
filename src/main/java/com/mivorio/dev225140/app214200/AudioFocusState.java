/*
 * Three focus levels: no focus, no focus but ducking allowed, and full focus.
 */
package com.mivorio.dev225140.app214200;

enum AudioFocusState
{
    NoFocusNoDuck, 
    NoFocusCanDuck, 
    Focused
}
