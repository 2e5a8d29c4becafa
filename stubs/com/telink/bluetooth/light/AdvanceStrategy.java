// Stand-in for the mesh SDK's AdvanceStrategy (com.telink.bluetooth.light), written from
// MeshAdvanceStrategy and SmartMeshApplication: a command sampling strategy set with a(strategy),
// whose a(...) hands a command to the callback b.
package com.telink.bluetooth.light;

public abstract class AdvanceStrategy {

    private static AdvanceStrategy strategy;

    public Callback b;

    public static void a(AdvanceStrategy advanceStrategy) {
        strategy = advanceStrategy;
    }

    public abstract boolean a(byte opcode, int address, byte[] params, int delay, Object tag, boolean noResponse, boolean immediate);

    public abstract void d();

    public abstract void e();

    public interface Callback {
        boolean onCommandSampled(byte opcode, int address, byte[] params, Object tag, int delay, boolean immediate);
    }
}
