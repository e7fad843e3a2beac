/*
 * Plays a media file on a full-screen canvas with two text strings, top and bottom, that scroll
 * sideways. playVideo opens the file at the currentPath held by fb and derives scroll speeds from
 * the clip length; the thread started in the constructor then shifts the text once a second, or
 * repeats a held key every 100 ms. Keys, taps and drags all go through keyPressed, which changes
 * speed or position. Commands start, stop or leave playback, and playerUpdate places the video
 * once it starts.
 */
package com.hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class VideoPlayer extends Canvas
    implements Runnable, CommandListener, PlayerListener
{

    /**
     * Draws the shadow colour one pixel up-left and up-right of the text, then the text itself on
     * top.
     */
    public static void drawString(Graphics g, String s, int x, int y, int anchor, 
            int color, int shadow) {
        g.setColor(shadow);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        return;
    }

    public VideoPlayer(String s, String s1)
    {
        autoScroll = true;
        font = Font.getDefaultFont();
        running = true;
        background = null;
        heldKey = 0;
        manualScroll = false;
        baseSpeedX = 0;
        baseSpeedY = 0;
        speedX = 0;
        speedY = 0;
        thread = new Thread(this);
        top = "";
        bottom = "";
        w = 0;
        h = 0;
        offX = 0;
        offY = 0;
        top = s;
        bottom = s1;
        int i = getWidth();
        int j = getHeight();
        // The background is painted once here as a vertical gradient from black at the top to
        // white at the bottom.
        background = Image.createImage(i, j);
        Graphics g = background.getGraphics();
        gradientFill(g, 0, 0, i, j, true, 0, 0xffffff);
        cmdPlay = new Command(HelloWorld.hw.locale("Играть"), Command.SCREEN, 1);
        cmdStop = new Command(HelloWorld.hw.locale("Стоп"), Command.SCREEN, 1);
        cmdBack = new Command("Назад", Command.SCREEN, 1);
        addCommand(cmdPlay);
        addCommand(cmdStop);
        addCommand(cmdBack);
        setCommandListener(this);
        thread.start();
        w = getWidth();
        h = getHeight();
        // stKey lists the key for each cell of a 3 by 4 keypad grid, row by row; the two side
        // cells of the bottom row map to 0.
        stKey = (new int[] {
            KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, 0, 
            KEY_NUM0, 0
        });
        return;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == cmdPlay)
        {
            autoScroll = false;
            try
            {
                if(cur != null)
                    cur.stop();
            }
            catch(Exception e) { }
            try
            {
                if(cur != null)
                    cur.close();
            }
            catch(Exception e) { }
            try
            {
                playVideo();
                return;
            }
            catch(Exception e4)
            {
                return;
            }
        }
        if(command == cmdStop)
        {
            autoScroll = false;
            try
            {
                if(cur != null)
                    cur.stop();
            }
            catch(Exception e1) { }
            try
            {
                if(cur != null)
                    cur.close();
            }
            catch(Exception e2)
            {
                return;
            }
            return;
        }
        // Back also ends the loop in run by clearing running, then shows fb.browser.
        if(command == cmdBack)
        {
            autoScroll = false;
            try
            {
                if(cur != null)
                    cur.stop();
            }
            catch(Exception e3) { }
            try
            {
                if(cur != null)
                    cur.close();
            }
            catch(Exception e4) { }
            running = false;
            HelloWorld.hw.setCurrent(HelloWorld.hw.fb.browser);
        }
    }

    public void gradientFill(Graphics g, int x, int y, int width, int height, boolean vertical, int color1, int color2)
    {
        // weight falls from distance on the first line to 0 on the last, blending each channel
        // from pure color1 to pure color2. With distance 3: i=0 gives weight 3 (all color1), i=1
        // gives 3*1/2=1, i=2 gives 0 (all color2).
        int distance = vertical ? height : width;
        for(int i = 0; i < distance; i++) {
            // share of color1 in this line, falling from distance to 0
            int weight = distance * (distance - 1 - i) / (distance - 1);
            int r = ((color1 >> 16 & 0xff) * weight + (color2 >> 16 & 0xff) * (distance - weight)) / distance;
            int green = ((color1 >> 8 & 0xff) * weight + (color2 >> 8 & 0xff) * (distance - weight)) / distance;
            int blue = ((color1 & 0xff) * weight + (color2 & 0xff) * (distance - weight)) / distance;
            g.setColor(r << 16 | green << 8 | blue);
            if(vertical)
                g.drawLine(x, y + i, x + width, y + i);
            else
                g.drawLine(x + i, y, x + i, y + height);
        }
    }

    private void keyAct(int keyCode)
    {
        // Gestures and taps reuse the key logic by calling keyPressed, then remember the key in
        // kkey and set act.
        keyPressed(keyCode);
        kkey = keyCode;
        act = true;
    }

    public void keyPressed(int i)
    {
        // Key 0 restores the speeds computed in playVideo and puts both texts back at the start.
        if(i == KEY_NUM0)
        {
            speedX = baseSpeedX;
            speedY = baseSpeedY;
            offY = 0;
            offX = 0;
        } else
        if(i == KEY_NUM6)
        {
            if(manualScroll)
            {
                offX -= speedX;
                offY -= speedY;
            }
        } else
        if(i == KEY_NUM2);
        // The empty statements for keys 2 and 5 end each else chain, so the next test runs for
        // every key; keys 2, 5, 7, 8 and 9 change nothing but still repaint.
        if(i == KEY_NUM4)
        {
            if(manualScroll)
            {
                offX += speedX;
                offY += speedY;
            }
        } else
        if(i == KEY_NUM1)
        {
            speedX -= baseSpeedX;
            speedY -= baseSpeedY;
            if(speedX <= 0)
                speedX = baseSpeedX;
            if(speedY <= 0)
                speedY = baseSpeedY;
        } else
        if(i == KEY_NUM5);
        if(i == KEY_NUM3)
        {
            speedX += baseSpeedX;
            speedY += baseSpeedY;
        }
        repaint();
    }

    public void keyReleased(int i)
    {
        heldKey = 0;
    }

    public void keyRepeated(int i)
    {
        // heldKey is set only by key repeats and cleared on release; the loop in run keeps
        // applying it every 100 ms.
        heldKey = i;
    }

    private static int abs(int i)
    {
        if(i < 0)
            i = -i;
        return i;
    }

    public void paint(Graphics g)
    {
        int i = getHeight();
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawString(g, "1/4 speed, 4/6 pos, 0 reset", 3, 3, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
        drawString(g, new StringBuffer().append("Pos: ").append(0 - offX).append(" Speed:").append(speedX).toString(), 3, 
            font.getHeight() + 2, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
        // Only the horizontal position of the two strings follows the offsets; the bottom pair is
        // drawn dark on a white shadow.
        drawString(g, top, offX, (font.getHeight() << 1) + 4, Graphics.TOP | Graphics.LEFT, 0xffffff, 0);
        drawString(g, new StringBuffer().append("Pos: ").append(0 - offY).append(" Speed:").append(speedY).toString(), 3, 
            (i - font.getHeight() * 3) - 4, Graphics.TOP | Graphics.LEFT, 0, 0xffffff);
        drawString(g, bottom, offY, (i - (font.getHeight() << 1)) - 2, Graphics.TOP | Graphics.LEFT, 0, 0xffffff);
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
        try {
        // When playback stops, ends, closes or fails, the player is stopped and closed, and errors
        // from either call are ignored.
        if(event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.CLOSED) || 
            event.equals(PlayerListener.STOPPED_AT_TIME) || event.equals(PlayerListener.ERROR))
        {
            try
            {
                if(player != null)
                    player.stop();
            }
            catch(Exception e1) { }
            try
            {
                if(player != null)
                    player.close();
            }
            catch(Exception e2) { }
        }
        if(event.equals(PlayerListener.STARTED))
        {
            videoControl = (VideoControl)player.getControl("VideoControl");
            if(videoControl != null)
            {
                volumeControl = (VolumeControl)player.getControl("VolumeControl");
                volumeControl.setLevel(100);
                repaint();
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                int i = getWidth();
                int j = getHeight();
                try
                {
                    // k keeps the source aspect ratio at full screen width, and the picture is
                    // centred vertically. A 176 by 144 source on a 240 pixel wide screen gives k =
                    // 240*144/176 = 196, shown at 236 by 192.
                    int k = i * videoControl.getSourceHeight() / videoControl.getSourceWidth();
                    videoControl.setDisplayLocation(2, j / 2 - k / 2);
                    videoControl.setDisplaySize(i - 4, k - 4);
                }
                catch(Exception e3) { }
                videoControl.setVisible(true);
            }
            repaint();
        } else
        {
            if(event.equals(PlayerListener.CLOSED))
                ;
        }
        }catch (Exception e){
            System.out.println("playerUpdate "+e.toString());
        }
    }

    public void playVideo(){
        try{
            cur = Manager.createPlayer((new StringBuffer()).append("file:///").append(HelloWorld.hw.fb.currentPath).toString());
            cur.addPlayerListener(this);
            cur.realize();
            cur.prefetch();
            speedX = 0;
            speedY = 0;
            offX = 0;
            offY = 0;
            int i = getWidth();
            int j = font.stringWidth(top) - i;
            int k = font.stringWidth(bottom) - i;
            // Duration is in microseconds, so l is the clip length in whole seconds; an unknown
            // duration of -1 truncates to 0.
            int l = (int)(cur.getDuration() / 1000000F);
            cur.setLoopCount(1);
            // Auto mode picks a per-second step that carries the text past its overflow within the
            // clip: top text 600 pixels wide on a 240 pixel screen overflows by 360, and a 30
            // second clip gives 360/30+1 = 13 pixels per tick.
            if(l > 0)
            {
                speedX = j / l + 1;
                speedY = k / l + 1;
                autoScroll = true;
                manualScroll = false;
            } else
            {
                // Without a duration the text moves only by keys, one step being the overflow
                // divided by the screen width, for example 360/240 = 1.
                autoScroll = false;
                manualScroll = true;
                speedX = j / i;
                speedY = k / i;
            }
            baseSpeedX = speedX;
            baseSpeedY = speedY;
            cur.start();
            return;
        }catch (Exception e){
            System.out.println("player "+e.toString());
        }
    }

    protected void pointerDragged(int x, int y)
    {
        dx = abs(px - x);
        dy = abs(py - y);
        // sw is a tenth of the screen width. A drag counts as diagonal when dx and dy differ by at
        // most 7 and their average exceeds sw minus half of sw; it then acts as key 1, 3, 7 or 9
        // by direction.
        sw = getWidth() / 10;
        if(abs(dx - dy) <= 7 & (dx + dy) / 2 > sw - sw / 2)
        {
            if(px > x & py > y)
                keyAct(stKey[0]);
            else
            if(px < x & py > y)
                keyAct(stKey[2]);
            else
            if(px > x & py < y)
                keyAct(stKey[6]);
            else
            if(px < x & py < y)
                keyAct(stKey[8]);
            // Resetting px and py after each recognised gesture measures the next one from this
            // point, so a long drag fires repeatedly.
            px = x;
            py = y;
            ds = 0;
        } else
        {
            // A mostly horizontal drag longer than sw acts as key 4 when moving left and key 6
            // when moving right; a mostly vertical one acts as key 2 or 8.
            if(dx > dy & dx > sw & dy <= sw / 2)
            {
                if(px > x)
                    keyAct(stKey[3]);
                else
                if(px < x)
                    keyAct(stKey[5]);
                px = x;
                py = y;
                ds = 0;
            }
            if(!(dx < dy & dy > sw & dx <= sw / 2))
                return;
            if(py > y)
                keyAct(stKey[1]);
            else
            if(py < y)
                keyAct(stKey[7]);
            px = x;
            py = y;
            ds = 0;
        }
    }

    protected void pointerPressed(int i, int j)
    {
        int k = getWidth();
        int l = getHeight();
        // Taps map onto a keypad laid over the screen, four rows of a quarter height and three
        // columns of a third width. On a 240 by 320 screen a tap at (100, 100) falls in row 2,
        // column 2 and acts as key 5.
        if(j < l / 4)
        {
            if(i < k / 3)
                keyAct(stKey[0]);
            else
            if(i < (k / 3) << 1)
                keyAct(stKey[1]);
            else
                keyAct(stKey[2]);
        } else
        if(j < (l / 4) << 1)
        {
            if(i < k / 3)
                keyAct(stKey[3]);
            else
            if(i < (k / 3) << 1)
                keyAct(stKey[4]);
            else
                keyAct(stKey[5]);
        } else
        if(j < (l / 4) * 3)
        {
            if(i < k / 3)
                keyAct(stKey[6]);
            else
            if(i < (k / 3) << 1)
                keyAct(stKey[7]);
            else
                keyAct(stKey[8]);
        } else
        if(i < k / 3)
            keyAct(stKey[9]);
        else
        if(i < (k / 3) << 1)
            keyAct(stKey[10]);
        else
            keyAct(stKey[11]);
    }

    protected void pointerReleased(int i, int j)
    {
        getWidth();
        if(j < (getHeight() / 7) * 6)
        {
            dx = px - i;
            dy = py - j;
        }
    }

    public void run()
    {
        while(running)
        {
            repaint();
            // A held key repeats its effect here with a 100 ms pause between repeats; keys other
            // than 1, 3, 4 and 6 only cause the pause.
            if(heldKey != 0)
            {
                switch(heldKey)
                {
                case KEY_NUM6:
                    if(manualScroll)
                    {
                        offX -= speedX;
                        offY -= speedY;
                    }
                    break;

                case KEY_NUM4:
                    if(manualScroll)
                    {
                        offX += speedX;
                        offY += speedY;
                    }
                    break;

                case KEY_NUM1:
                    speedX -= baseSpeedX;
                    speedY -= baseSpeedY;
                    if(speedX <= 0)
                        speedX = baseSpeedX;
                    if(speedY <= 0)
                        speedY = baseSpeedY;
                    break;

                case KEY_NUM3:
                    speedX += baseSpeedX;
                    speedY += baseSpeedY;
                    break;
                }
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception e) { }
            }
            // Auto scroll moves both texts one step per second and stops once each offset is below
            // screen width minus its text width.
            if(autoScroll)
            {
                offX -= speedX;
                offY -= speedY;
                if(offX < -font.stringWidth(top) + getWidth() && offY < -font.stringWidth(bottom) + getWidth())
                    autoScroll = false;
                try
                {
                    Thread.sleep(1000L);
                }
                catch(Exception e) { }
            }
        }
    }

    private boolean autoScroll;
    private int px;
    private int py;
    private int sw;
    private int dx;
    private int dy;
    private Font font;
    private boolean running;
    private Image background;
    private int kkey;
    private int heldKey;
    private boolean act;
    private boolean manualScroll;
    private Command cmdPlay;
    private Command cmdStop;
    private Command cmdBack;
    private Player cur;
    private int baseSpeedX;
    private int baseSpeedY;
    private int speedX;
    private int speedY;
    private Thread thread;
    private int ds;
    private String top;
    private String bottom;
    private int stKey[];
    private VideoControl videoControl;
    private VolumeControl volumeControl;
    private int w;
    private int h;
    /**
     * Horizontal offsets of the top and bottom strings; they start at 0 and become negative as the
     * text scrolls left.
     */
    private int offX;
    private int offY;
}
