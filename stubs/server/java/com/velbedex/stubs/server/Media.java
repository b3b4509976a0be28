// Stands in for the media storage of the app's backend, which can't be had: makes the seed
// pictures (PNG, a GIF with several frames) in code and tells the type and size of stored bytes.
package com.velbedex.stubs.server;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.List;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.imageio.stream.ImageOutputStream;

final class Media {
  private Media() {
  }

  /** A diagonal gradient of one colour with a white disc whose place depends on k. */
  private static BufferedImage frame(int w, int h, int rgb, int k) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setPaint(new GradientPaint(0, 0, new Color(rgb), w, h, new Color(rgb).darker().darker()));
    g.fillRect(0, 0, w, h);
    g.setColor(Color.WHITE);
    int d = Math.max(4, Math.min(w, h) / 3);
    g.fillOval((w - d) * (k % 3) / 2, (h - d) / 2, d, d);
    g.dispose();
    return img;
  }

  static byte[] png(int w, int h, int rgb) {
    return encode(frame(w, h, rgb, 1), "png");
  }

  static byte[] encode(BufferedImage img, String format) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, format, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  /** An endlessly looping GIF with one 400 ms frame per colour. */
  static byte[] gif(int w, int h, List<Integer> colours) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
      writer.setOutput(ios);
      writer.prepareWriteSequence(null);
      for (int k = 0; k < colours.size(); k++) {
        BufferedImage img = frame(w, h, colours.get(k), k);
        IIOMetadata md = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        String f = md.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(f);
        IIOMetadataNode gce = child(root, "GraphicControlExtension");
        for (String[] a : new String[][]{{"disposalMethod", "none"}, {"userInputFlag", "FALSE"},
            {"transparentColorFlag", "FALSE"}, {"transparentColorIndex", "0"}, {"delayTime", "40"}}) {
          gce.setAttribute(a[0], a[1]);
        }
        if (k == 0) {
          IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
          app.setAttribute("applicationID", "NETSCAPE");
          app.setAttribute("authenticationCode", "2.0");
          app.setUserObject(new byte[]{1, 0, 0});
          child(root, "ApplicationExtensions").appendChild(app);
        }
        md.setFromTree(f, root);
        writer.writeToSequence(new IIOImage(img, null, md), null);
      }
      writer.endWriteSequence();
    } finally {
      writer.dispose();
    }
    return out.toByteArray();
  }

  private static IIOMetadataNode child(IIOMetadataNode root, String name) {
    for (int k = 0; k < root.getLength(); k++) {
      if (root.item(k).getNodeName().equals(name)) return (IIOMetadataNode) root.item(k);
    }
    IIOMetadataNode n = new IIOMetadataNode(name);
    root.appendChild(n);
    return n;
  }

  /** File extension from the leading bytes: png, jpg, gif, mp4 or bin. */
  static String ext(byte[] b) {
    String head = new String(b, 0, Math.min(12, b.length), java.nio.charset.StandardCharsets.ISO_8859_1);
    return head.startsWith("\u0089PNG") ? "png" : head.startsWith("\u00ff\u00d8") ? "jpg" : head.startsWith("GIF8") ? "gif"
        : head.length() > 8 && head.startsWith("ftyp", 4) ? "mp4" : "bin";
  }

  static String contentType(String name) {
    int k = java.util.Arrays.asList("png", "jpg", "gif", "mp4").indexOf(name.substring(name.lastIndexOf('.') + 1));
    return k < 0 ? "application/octet-stream" : new String[]{"image/png", "image/jpeg", "image/gif", "video/mp4"}[k];
  }

  /** The first frame of a picture, or null when ImageIO cannot read the bytes. */
  static BufferedImage read(byte[] b) {
    try {
      return ImageIO.read(new ByteArrayInputStream(b));
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }
}
