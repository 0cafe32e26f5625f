// Stand-in for JNLua's LuaState: Lua's stack API, handing the interpretation on to LuaJ.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;
    public static final int REFNIL = -1;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    // The stack of the Java function that runs now, or the base stack outside of any call.
    private List<LuaValue> stack = new ArrayList<>();

    private int absIndex(int index) {
        return index < 0 ? stack.size() + index + 1 : index;
    }

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NONE;
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue toLua(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int n = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack = caller;
                }
            }
        };
    }

    public void setTop(int index) {
        int top = absIndex(index);
        while (stack.size() > top) {
            popValue();
        }
        while (stack.size() < top) {
            stack.add(LuaValue.NIL);
        }
    }

    public void pop(int count) {
        setTop(-count - 1);
    }

    public void insert(int index) {
        stack.add(absIndex(index) - 1, popValue());
    }

    public void pushNil() {
        stack.add(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        stack.add(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(toLua(function));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    public LuaType type(int index) {
        LuaValue value = get(index);
        return value == LuaValue.NONE ? null : LuaType.values()[value.type()];
    }

    public boolean isNil(int index) {
        return get(index) == LuaValue.NIL;
    }

    public boolean isNoneOrNil(int index) {
        return get(index).isnil();
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public String checkString(int index) {
        return get(index).checkjstring();
    }

    public double checkNumber(int index) {
        return get(index).checkdouble();
    }

    public boolean checkBoolean(int index) {
        return get(index).checkboolean();
    }

    // Pops the value and sets it as field k of the table at index.
    public void setField(int index, String k) {
        LuaValue table = get(index);
        table.set(k, popValue());
    }

    public void rawGet(int index, int key) {
        stack.add(get(index).rawget(key));
    }

    // Pops a key and pushes the next key and value of the table at index; false at the end.
    public boolean next(int index) {
        LuaTable table = get(index).checktable();
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        stack.add(entry.arg1());
        stack.add(entry.arg(2));
        return true;
    }

    // Pops a value and stores it in the table at index under a free integer key, which it returns.
    public int ref(int index) {
        LuaTable table = get(index).checktable();
        LuaValue value = popValue();
        if (value.isnil()) {
            return REFNIL;
        }
        int ref = 1;
        while (!table.rawget(ref).isnil()) {
            ref++;
        }
        table.rawset(ref, value);
        return ref;
    }

    public void unref(int index, int ref) {
        get(index).checktable().rawset(ref, LuaValue.NIL);
    }

    // Pushes the chunk as a function.
    public void load(String chunk, String chunkName) {
        stack.add(globals.load(chunk, chunkName));
    }

    // Pops the function and its arguments, calls it and pushes nResults results (-1: all).
    public void call(int nArgs, int nResults) {
        LuaValue[] args = new LuaValue[nArgs];
        for (int i = nArgs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        Varargs results = popValue().invoke(LuaValue.varargsOf(args));
        int n = nResults < 0 ? results.narg() : nResults;
        for (int i = 1; i <= n; i++) {
            stack.add(results.arg(i));
        }
    }

    // Makes a table of the functions, stores it in package.loaded under the module name and
    // pushes it.
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), toLua(function));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        stack.add(module);
    }
}
