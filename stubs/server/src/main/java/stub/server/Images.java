/*
 * Stand-in for the provider's server: the images it hosts (channel logos, avatars, bank logos, event
 * pictures) drawn in code as small PNGs, and the payment QR codes (zxing) it links from billing-qr-code.
 */
package stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

final class Images {
    private Images() {}

    /** A 96x96 tile whose colour comes from the name, with the name's initials on it. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f));
        graphics.fillRect(0, 0, 96, 96);
        StringBuilder initials = new StringBuilder();
        for (String part : name.split("[-_ .]+")) if (!part.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(part.charAt(0)));
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        FontMetrics metrics = graphics.getFontMetrics();
        graphics.drawString(initials.toString(), (96 - metrics.stringWidth(initials.toString())) / 2, (96 - metrics.getHeight()) / 2 + metrics.getAscent());
        graphics.dispose();
        return png(image);
    }

    /** A QR code for the text, 4 pixels a module with a quiet zone. */
    static byte[] qr(String text) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 2));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        int scale = 4, width = matrix.getWidth() * scale, height = matrix.getHeight() * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, matrix.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
