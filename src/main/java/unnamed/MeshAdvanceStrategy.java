package unnamed;

import com.telink.bluetooth.light.AdvanceStrategy;

public class MeshAdvanceStrategy extends AdvanceStrategy {
    @Override
    public boolean a(byte opcode, int destination, byte[] params, int delay, Object tag, boolean urgent, boolean stopTrace) {
        // Forwards to b when it is set, passing delay after tag, and returns false otherwise.
        // d and e do nothing.
        if (this.b != null) {
            return this.b.onCommandSampled(opcode, destination, params, tag,delay, urgent);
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
