package torch;

import android.content.Context;
import android.os.Handler;

public abstract class TorchController {
    protected Handler handler;
    protected boolean released = false;
    protected boolean torchOn = false;
    protected Context context;

    public TorchController(Context context){
        this.context = context;
    }

    public abstract void setUp();

    /**
     * Marks the controller released and switches the torch off if it was left on.
     */
    public void release() {
        released = true;
        if (torchOn){ turnOff(); }
    }

    public boolean isReleased(){
        return released;
    }

    public abstract void turnOn();

    public abstract void turnOff();
}
