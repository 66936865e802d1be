/*
 * Makes two Runnable proxies whose handlers are built with the same target, the method name
 * "reverse" and the allowed list {"run"}. It checks that each proxy still equals only itself, so a
 * HashSet keeps both and removing one leaves the other.
 */
package org.a.a.a.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProxyHandlerTest {

    @Test
    void aProxyWithAnAllowedListWorksInAHashSet() {
        StringBuilder target = new StringBuilder();
        Runnable a = (Runnable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Runnable.class}, new MethodForwardingHandler(target, "reverse", new String[] {"run"}));
        Runnable b = (Runnable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Runnable.class}, new MethodForwardingHandler(target, "reverse", new String[] {"run"}));
        Set<Runnable> set = new HashSet<>(Set.of(a, b));
        // Size 2 shows the set treats a and b as distinct even though their handlers share one
        // target.
        assertEquals(2, set.size());
        assertEquals(a, a);
        assertNotEquals(a, b);
        set.remove(a);
        assertEquals(Set.of(b), set);
    }
}
