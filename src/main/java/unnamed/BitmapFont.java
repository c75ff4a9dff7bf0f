/*
 * Loads a bitmap font resource laid out as a leading boolean, the character set as a UTF string,
 * one width byte per character, and then one image strip holding every glyph side by side. Drawing
 * clips to one glyph's cell at a time and draws the whole strip shifted so that glyph lands at the
 * pen. Colors come from recolored copies of the strip, kept per color in colorCache;
 * drawStringAligned picks one through setColor before it draws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

public final class BitmapFont
extends AbstractFont
{
   private ImageWrapper currentGlyphs;

   private String fontResource;

   /**
    * Each width byte is stored one less, while glyphOffsets sum the bytes as read. Bytes 5, 4, 6
    * give advances 4, 3, 5 and offsets 0, 5, 9, so a glyph is drawn and stepped one pixel narrower
    * than its cell.
    */
   private byte[] advances;
   private short[] glyphOffsets;
   private String charSet;
   private int lineHeight;
   private ImageWrapper sourceImage;
   private int currentColor = 0xFFFFFFFF;
   /**
    * Maps an Integer color to its recolored strip; entries are only ever added.
    */
   private Hashtable colorCache = new Hashtable();

   public BitmapFont(String font)
   {
      fontResource = font;
      loadFont();
   }

   /**
    * A missing resource returns without error and leaves the fields null; an IOException is
    * rethrown unchecked. The image is read from the same stream after the width bytes, so the read
    * order must match the file.
    */
   private void loadFont()
   {
      InputStream is = null;
      try
      {
         is = getClass().getResourceAsStream(fontResource);
         if(is == null)
         {
            return ;
         }

         DataInputStream dis = new DataInputStream(is);

         // The flag is read only to skip past it.
         dis.readBoolean();

         charSet = dis.readUTF();
         short advanceSum = 0;
         int charCount = charSet.length();

         advances = new byte[ charCount ];
         glyphOffsets = new short[charCount];

         for (int i = 0; i < charCount; i++)
         {
            byte advance = dis.readByte();
            advances[ i ] = advance;
            advances[ i ]--;
            glyphOffsets[ i ] = advanceSum;
            advanceSum += advance;
         }

         sourceImage = new ImageWrapper(Image.createImage(is));
         // The line height is the height of the strip.
         lineHeight = sourceImage.getHeight();
      }
      catch(IOException ioe)
      {
         throw sneakyThrow(ioe);
      }
      finally
      {
         if(is != null)
         {
            try
            {
               is.close();
            }
            catch(IOException ioe)
            {
            }
         }
      }
   }

   public final void drawString(GraphicsContext g, String str, int x, int y)
   {
      drawStringAligned(g, str, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Anchor bits follow the lcdui Graphics values.
    */
   public final void drawStringAligned(GraphicsContext g, String str, int x, int y, int alignFlags)
   {
      // The graphics color chooses the glyph strip. The clip is saved so each glyph can narrow it
      // and then have it restored.
      setColor(g.getColor());

      int clipx = g.getClipX();
      int clipy = g.getClipY();
      int clipw = g.getClipWidth();
      int cliph = g.getClipHeight();

      int clipr = clipx + clipw;
      int textStart = x;
      boolean alignRight = (alignFlags & Graphics.RIGHT) > 0;
      boolean alignHCenter = (alignFlags & Graphics.HCENTER) > 0;

      // Centering wins over right alignment: a 40-pixel string anchored centered at x 100 starts
      // at 80.
      if(alignHCenter)
      {
         x = textStart - stringWidth(str)/2;
      }
      else if(alignRight)
      {
         x = textStart - stringWidth(str);
      }

      // bottom or vertical center anchor
      if((alignFlags & Graphics.BOTTOM) > 0)
      {
         y -= lineHeight;
      }
      else if((alignFlags & Graphics.VCENTER) > 0)
      {
         y -= lineHeight/2;
      }

      int scanPos, charWidth;
      for(int i = 0; i < str.length(); i++)
      {
         // Characters not in the set are skipped without moving the pen.
         scanPos = charSet.indexOf(str.charAt(i));
         if(scanPos != -1)
         {
            charWidth = advances[scanPos];
            // Zero or negative widths draw nothing and do not move the pen.
            if(charWidth != 0 && charWidth >= 0)
            {
               // Once the pen reaches the clip's right edge it stops moving, so every later glyph
               // is skipped too.
               if(x < clipr)
               {
                  g.intersectClip(x, y, charWidth, lineHeight);
                  // Shifting the strip left by the glyph's offset places that glyph at the pen,
                  // inside the narrowed clip.
                  int charX = x - glyphOffsets[scanPos];
                  g.drawImage(currentGlyphs, charX, y, Graphics.TOP | Graphics.LEFT);
                  x += charWidth;
                  g.setClip(clipx, clipy, clipw, cliph);
               }
            }
         }
      }
      g.setClip(clipx, clipy, clipw, cliph);
    }

    /**
     * Returns the reduced width of the first match, or -1 for a character not in the set.
     */
    public final int charWidth(char aChar)
    {
        for(int i = 0; i < charSet.length(); i++)
        {
            if(charSet.charAt(i) == aChar)
            {
               return advances[i];
            }
        }
        return -1;
    }

    public final int getHeight()
    {
        return lineHeight;
    }

    /**
     * Sums the same reduced widths that drawing steps by; unknown characters add 0, as they do
     * when drawing.
     */
    public final int stringWidth(String str)
    {
        int width = 0;
        int index;
        for(int i = 0; i < str.length(); i++)
        {
            index = charSet.indexOf(str.charAt(i));
            if(index != -1)
            {
               width += advances[index];
            }
        }
        return width;
    }

    /**
     * An unchanged color returns at once; a cached color is found by scanning the keys.
     */
    public final void setColor(int color)
    {
        if(currentColor == color)
        {
           return;
        }
        currentColor = color;

        Enumeration e = colorCache.keys();
        while (e.hasMoreElements())
        {
           Integer c = (Integer)e.nextElement();
           if(c.intValue() == color)
           {
              currentGlyphs = (ImageWrapper) colorCache.get(c);
              return;
           }
        }

        int[] rgbData = new int[sourceImage.getWidth() * sourceImage.getHeight()];
        sourceImage.getPixels(rgbData, 0,
            sourceImage.getWidth(),
            0, 0,
            sourceImage.getWidth(),
            sourceImage.getHeight());

        for(int i = 0; i < rgbData.length; i++)
        {
           // Keeps each pixel's alpha and ORs in the color, so pixel 0x80123456 with color
           // 0x00FF0000 becomes 0x80FF0000. Any alpha bits in the color are ORed in too.
           rgbData[i] = currentColor | (rgbData[i] & 0xFF000000);
        }
        currentGlyphs = new ImageWrapper(Image.createRGBImage(rgbData,
            sourceImage.getWidth(),
            sourceImage.getHeight(),
            true));

        colorCache.put(new Integer(color), currentGlyphs);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
