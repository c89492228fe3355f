/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui;

import com.telsaria.cuba.gui.screen.FrameOwner;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.impl.ControllerFactory;
import com.telsaria.cuba.gui.screen.impl.WindowConfig;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Makes screen fragments for a host: the controller, its components from its layout, injected and
 * subscribed, with InitEvent and AfterInitEvent fired. The host puts {@link ScreenFragment#getFragment()}
 * into one of its containers.
 */
@Component(Fragments.NAME)
public class Fragments {
    public static final String NAME = "cuba_Fragments";

    @Inject
    private WindowConfig windowConfig;
    @Inject
    private ControllerFactory controllerFactory;

    @SuppressWarnings("unchecked")
    public <F extends ScreenFragment> F create(FrameOwner parent, Class<F> fragmentClass) {
        return (F) controllerFactory.createFragment(windowConfig.getWindowInfo(fragmentClass), parent);
    }

    public ScreenFragment create(FrameOwner parent, String screenId) {
        return controllerFactory.createFragment(windowConfig.getWindowInfo(screenId), parent);
    }
}
