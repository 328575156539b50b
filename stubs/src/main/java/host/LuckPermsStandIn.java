// Stand-in for the LuckPerms mod: registers the called LuckPerms API interfaces, answering meta set by the console.
package host;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

final class LuckPermsStandIn {
    static final Map<UUID, Map<String, String>> meta = new HashMap<>();

    static void register(boolean loaded) throws ReflectiveOperationException {
        meta.clear();
        Method method = loaded ? LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class)
            : LuckPermsProvider.class.getDeclaredMethod("unregister");
        method.setAccessible(true);
        method.invoke(null, loaded ? new Object[] {proxy(LuckPerms.class, "getUserManager", a -> proxy(UserManager.class, "getUser", b -> user((UUID) b[0])))} : new Object[0]);
    }

    private static User user(UUID uuid) {
        if (Console.server.method_3760().method_14602(uuid) == null) return null;
        return proxy(User.class, "getCachedData", a -> proxy(CachedDataManager.class, "getMetaData",
            b -> proxy(CachedMetaData.class, "getMetaValue", c -> meta.getOrDefault(uuid, Map.of()).get((String) c[0]))));
    }

    private static <T> T proxy(Class<T> type, String method, Function<Object[], Object> answer) {
        // Any other method answers null where LuckPerms gives data, and one with a primitive
        // return then throws NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, called, args) -> called.getName().equals(method) ? answer.apply(args) : null));
    }
}
