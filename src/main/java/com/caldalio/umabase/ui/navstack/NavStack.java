/*
 * Keeps the navigation history as a stack of NavState entries. Lookups by state id build a probe
 * NavState with null params; since NavState.equals compares only the id, any entry with that id
 * matches.
 */
package com.caldalio.umabase.ui.navstack;

import com.caldalio.umabase.ui.TakseeUIController;

import java.util.HashMap;
import java.util.Stack;

public class NavStack implements Cloneable{


    // PROPERTIES ----
    private volatile Stack<NavState> stack = new Stack<NavState>();


    // NavStack methods ----


    public boolean isEmpty() {
        return stack.isEmpty();
    }


    public NavState pop() {
        // Throws EmptyStackException on an empty stack, as does peek below.
        return stack.pop();
    }
    public NavState peek() {
        return stack.peek();
    }


    /**
     * Retorna els noms de tots els estats de l'Stack, de la base al cim.
     */
    public String _debugNavStack(TakseeUIController uiController) {
        if(stack==null || stack.size()==0)
            return "[]";

        StringBuilder sb = new StringBuilder(64);
        sb.append('[');
        boolean first = true;
        // Goes from the base (index 0) to the top, so the last name is the current state.
        for(NavState ns : stack) {
            if(first)
                first=false;
            else
                sb.append(", ");

            sb.append(uiController._getStateDebugName(ns.getState()));
        }
        sb.append(']');
        return sb.toString();
    }


    /**
     * Busca l'estat de les pantalles.
     */
    public int indexOf(int state) {
        // Returns the 0-based index from the base of the first entry with this id, or -1.
        return stack.indexOf(new NavState(state, null));
    }


    public void remove(int index) {
        stack.remove(index);
    }


    public void clear() {
        stack.clear();
    }


    public int search(int state) {
        // Unlike indexOf, returns the 1-based distance from the top (1 = top), or -1 if absent.
        return stack.search(new NavState(state, null));
    }


    public void push(int state, HashMap<String, Object> params) {
        push(new NavState(state, params));
    }


    public void push(NavState dest) {
        stack.push(dest);
    }




    public int size() {
        return stack.size();
    }


    public NavState lastElement() {
        return stack.lastElement();
    }


    /**
     * Clona el Stack.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object clone() {
        NavStack obj = new NavStack();
        // Stack.clone is shallow: both stacks share the NavState objects, so updateLastParams on
        // one copy shows in the other.
        obj.stack = (Stack<NavState>)stack.clone();
        return obj;
    }



    /**
     * Update params of last state in the stack.
     */
    public void updateLastParams(HashMap<String, Object> params) {
        NavState ns = stack.peek();
        if(ns!=null) {
            ns.__updateParams(params);
        }
    }

}
