// Stand-in for JNLua's NamedJavaFunction: a Java function with the name it registers under.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
