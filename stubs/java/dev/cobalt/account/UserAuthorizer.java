// Stand-in for the Cobalt engine's dev.cobalt.account.UserAuthorizer (account sign-in for the
// engine). Nothing here calls into it, so it has no members.
package dev.cobalt.account;

public interface UserAuthorizer {
}
