// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Holds the native modules by name, calls their methods as JavaScript does, and hands events
 * sent to JavaScript modules to the listeners added for them.
 */
public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> modules = new ConcurrentHashMap<>();
  private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void addNativeModule(NativeModule module) {
    modules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return modules.get(name);
  }

  /** As JavaScript's NativeModules.SomeModule.someMethod(args). */
  public void invoke(String moduleName, String methodName, Object... args) throws Exception {
    NativeModule module = modules.get(moduleName);
    if (module != null) {
      for (Method method : module.getClass().getMethods()) {
        if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
          // Runs on the caller's thread, unlike React Native, which queues calls on its
          // native-modules thread.
          method.invoke(module, args);
          return;
        }
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName);
  }

  /** As JavaScript's DeviceEventEmitter.addListener(eventName, listener). */
  public void addListener(String eventName, Consumer<Object> listener) {
    listeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
  }

  /** Each call on the returned module, (eventName, data), goes to that event's listeners. */
  public <T> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
        new Class<?>[] {moduleInterface}, (proxy, method, args) -> {
          for (Consumer<Object> listener : listeners.getOrDefault(args[0], List.of())) {
            listener.accept(args[1]);
          }
          return null;
        }));
  }
}
