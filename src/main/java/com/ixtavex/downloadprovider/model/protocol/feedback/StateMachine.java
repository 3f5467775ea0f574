/*
 * Empty abstract base with only a protected constructor and no state.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

public abstract class StateMachine{

    protected StateMachine() {}
    
}
