package unnamed;

import com.telink.bluetooth.light.AdvanceStrategy;

public class MeshAdvanceStrategy extends AdvanceStrategy {
    @Override
    public boolean a(byte opcode, int destination, byte[] params, int macAdr, Object params2, boolean urgent, boolean stopTrace) {
        // Forwards to b when it is set, passing macAdr after params2, and returns false otherwise.
        // d and e do nothing.
        if (this.b != null) {
            return this.b.onCommandSampled(opcode, destination, params, params2,macAdr, urgent);
        }
        return false;
    }
    @Override
    public void d() {

    }

    @Override
    public void e() {

    }
}
