/*
 * Shows a centred logo on a white full-screen canvas. Meanwhile run, on the midlet's loader
 * thread, builds the GameCanvas and moves it to the main-menu state.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas implements Runnable 
{
    public MainMidlet midlet;

    public Thread loaderThread;

    public Image logo;

    public SplashCanvas(MainMidlet midlet)
    {
        try
        {
            this.midlet = midlet;
            logo = Image.createImage("/CompanyLogo.png");
        }
        catch (IOException err)
        {
            System.out.println("logo image not found\n" + err);
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        // With a bottom anchor at height/2 + logo height/2, the logo is centred vertically. For
        // example, screen 208 and logo 60 gives bottom 134 and top 74.
        g.drawImage(logo, getWidth() / 2, getHeight() / 2 + (logo.getHeight() / 2), Graphics.BOTTOM | Graphics.HCENTER);
    
    }
    
    public final void run() 
    {
        // This assignment is the game reference that destroyApp uses to cancel the timer.
        midlet.game = new GameCanvas(midlet);
        midlet.game.applyState(GameCanvas.MAINMENU_NEW);
        System.gc();
    }
    
}
