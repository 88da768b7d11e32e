// Stand-in for the Cobalt engine's input poller dev.cobalt.coat.d_2 (its shrunk build's name). The
// engine's native side polls input through it; on the JVM there is nothing to poll.
package dev.cobalt.coat;

public class d_2 {
}
