// Stand-in for the host's page ralbevex/insitetemplating/stub/EndRef: closes what BeginRef opened.
package ralbevex.insitetemplating.stub;

public class EndRef extends EndSlot {
}
