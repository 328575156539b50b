// Stand-in for Impactor's EconomyService: in-memory accounts of one primary currency, opened at -Deconomy.start (1000).
package net.impactdev.impactor.api.economy;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class EconomyService {
    public static final Map<UUID, Account> accounts = new ConcurrentHashMap<>();
    private static final EconomyService INSTANCE = new EconomyService();

    public static EconomyService instance() {
        return INSTANCE;
    }

    public Currencies currencies() {
        return new Currencies();
    }

    /**
     * The currency is ignored here, so each UUID has a single account, while Impactor keeps
     * accounts per currency.
     */
    public CompletableFuture<Account> account(Currency currency, UUID uuid) {
        return CompletableFuture.completedFuture(accounts.computeIfAbsent(uuid, id -> new Account()));
    }

    public static final class Currencies {
        public Currency primary() {
            return new Currency();
        }
    }

    public record Currency() {
    }

    public record Transaction(boolean successful) {
    }

    public static final class Account {
        private BigDecimal balance = new BigDecimal(System.getProperty("economy.start", "1000"));

        public synchronized BigDecimal balance() {
            return balance;
        }

        public synchronized Transaction withdraw(BigDecimal amount) {
            if (balance.compareTo(amount) < 0) return new Transaction(false);
            balance = balance.subtract(amount);
            return new Transaction(true);
        }

        public synchronized Transaction deposit(BigDecimal amount) {
            balance = balance.add(amount);
            return new Transaction(true);
        }
    }
}
