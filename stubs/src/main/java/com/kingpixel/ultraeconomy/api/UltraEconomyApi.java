// Stand-in for UltraEconomy's API: in-memory balances per player and currency, opened at -Deconomy.start (1000).
package com.kingpixel.ultraeconomy.api;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UltraEconomyApi {
    public static final Map<String, BigDecimal> accounts = new ConcurrentHashMap<>();

    public static synchronized BigDecimal getBalance(UUID uuid, String currency) {
        return accounts.computeIfAbsent(uuid + " " + currency, key -> new BigDecimal(System.getProperty("economy.start", "1000")));
    }

    public static synchronized boolean withdraw(UUID uuid, String currency, BigDecimal amount) {
        BigDecimal balance = getBalance(uuid, currency);
        if (balance.compareTo(amount) < 0) return false;
        accounts.put(uuid + " " + currency, balance.subtract(amount));
        return true;
    }

    public static synchronized boolean deposit(UUID uuid, String currency, BigDecimal amount) {
        accounts.put(uuid + " " + currency, getBalance(uuid, currency).add(amount));
        return true;
    }
}
