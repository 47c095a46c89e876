package syronor.zt.device;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;

import java.nio.IntBuffer;

import org.mockito.stubbing.Answer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import syronor.zt.NumberPlace;

/**
 * Plays the device's part for the game under Robolectric: the GL (a mock whose shaders compile and
 * link) and the surface that a device's GL thread would report.
 */
public class Device {
    public final ActivityController<? extends AndroidApplication> controller;
    public final AndroidApplication activity;
    public final NumberPlace game;

    public Device(Class<? extends AndroidApplication> launcher) {
        controller = Robolectric.buildActivity(launcher).setup();
        activity = controller.get();
        game = (NumberPlace) activity.getApplicationListener();
    }

    /** What a device's GL thread does once its surface exists: GL, create(), then the size. */
    public Device surface(int width, int height) {
        GL20 gl = mock(GL20.class);
        Answer<Void> success = invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        };
        doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
        game.create();
        game.resize(width, height);
        return this;
    }
}
