/*
 * Generates binary data files from whitespace-separated text tables. main takes the source and
 * output directories as arguments and calls menus, texts, images, sounds and blobs in turn. Each
 * step parses its table, writes its own output file and records counts, offsets and slot numbers
 * into the shared arrays t1, t2 and t3. images opens the g0 stream that image appends to, and the
 * shared slots counter numbers every picture, glyphs included. After all five steps, main
 * serializes the three arrays into file i, so every entry set along the way lands there.
 */
import java.awt.*;
import java.awt.font.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;

/** Builds the game's data files i, l, g0, s and b1 from the text tables in the source directory. */
public class GenData {
    /**
     * Font.createFont reads this path directly, so main fails at start when the file is absent.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    /**
     * Each sound byte holds two 4-bit codes, so a sound is 2 × 2304 = 4608 samples, about 0.104 s
     * at RATE.
     */
    static final int NTEXT = 174, NSFX = 47, SFXLEN = 2304, RATE = 44100;
    /**
     * Quantizer step sizes for the sound encoder, each roughly a tenth larger than the one before;
     * sounds clamps its index into this table to 0..88.
     */
    static final int[] STEP = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60,
            66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
            598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327,
            3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
            18500, 20350, 22385, 24623, 27086, 29794, 32767};
    /**
     * Step-index change per 4-bit code: bit 3 is the sign, so both halves match. Magnitudes 0–3
     * lower the index by one, and 4–7 raise it by 2, 4, 6 or 8.
     */
    static final int[] IND = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    static Path src, out;
    /**
     * Shared output tables of fixed size, written only into file i at the end; an index past their
     * length throws ArrayIndexOutOfBoundsException.
     */
    static byte[] t1 = new byte[6247];
    static short[] t2 = new short[9559];
    static int[] t3 = new int[183];
    static Font base;
    /**
     * Next free image slot; image hands it out and increments it, so glyph images are numbered
     * after the pictures before them.
     */
    static int slots;
    static DataOutputStream g0;

    public static void main(String[] a) throws Exception {
        // Headless mode lets the AWT font and image code run without a display.
        System.setProperty("java.awt.headless", "true");
        src = Paths.get(a[0]);
        out = Paths.get(a[1]);
        Files.createDirectories(out);
        base = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        menus();
        texts();
        images();
        sounds();
        blobs();
        // File i is t1 as raw bytes, then t2 as big-endian shorts, then t3 as big-endian ints:
        // 6247 + 19118 + 732 = 26097 bytes.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(t1);
        for (short v : t2) d.writeShort(v);
        for (int v : t3) d.writeInt(v);
        Files.write(out.resolve("i"), b.toByteArray());
    }

    /**
     * Skips blank lines and splits trimmed lines on runs of whitespace; a positive limit keeps
     * spaces inside the last field, as texts (2) and images (6) need for their labels.
     */
    static List<String[]> read(String name, int limit) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String s : Files.readAllLines(src.resolve(name), StandardCharsets.UTF_8))
            if (!s.isBlank()) r.add(s.trim().split("\\s+", limit));
        return r;
    }

    /**
     * Parses every field from index from to the end; a non-numeric field throws
     * NumberFormatException.
     */
    static int[] nums(String[] f, int from) {
        return Arrays.stream(f, from, f.length).mapToInt(Integer::parseInt).toArray();
    }

    /**
     * Three record kinds: key copies its values into t2 starting at v[0], and menu stores the
     * running offset in its entry and appends its values to a packed area. el stores exactly four
     * values per element, so it needs at least five numbers. Other kinds are ignored. Example: a
     * first line "menu 0 5 6" sets t2[7370]=0, t2[7326]=5 and t2[7327]=6, and leaves off at 2 for
     * the next menu.
     */
    static void menus() throws IOException {
        int off = 0;
        for (String[] f : read("menus.txt", 0)) {
            int[] v = nums(f, 1);
            switch (f[0]) {
                case "key" -> { for (int i = 1; i < v.length; i++) t2[v[0] + i - 1] = (short) v[i]; }
                case "menu" -> {
                    t2[7370 + v[0]] = (short) off;
                    for (int i = 1; i < v.length; i++) t2[7326 + off++] = (short) v[i];
                }
                case "el" -> { for (int i = 1; i < 5; i++) t2[7378 + 4 * v[0] + i - 1] = (short) v[i]; }
            }
        }
        // The packed area holds 44 shorts, up to where the offset entries begin at 7370; a larger
        // total throws.
        if (off > 44) throw new IllegalStateException("menu records exceed 44 shorts");
    }

    /**
     * Ids index a table of NTEXT strings; unlisted ids stay empty, and a repeated id keeps its
     * last line. File l holds one entry per id: a 2-byte big-endian length, then the UTF-8 bytes,
     * e.g. "Hi" gives 00 02 48 69.
     */
    static void texts() throws IOException {
        String[] t = new String[NTEXT];
        Arrays.fill(t, "");
        for (String[] f : read("texts.txt", 2)) t[Integer.parseInt(f[0])] = unescape(f.length > 1 ? f[1] : "");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (String s : t) {
            byte[] u = s.getBytes(StandardCharsets.UTF_8);
            d.writeShort(u.length);
            d.write(u);
        }
        t2[2137] = t2[2138] = t2[2139] = NTEXT;
        // The total byte size of file l goes into two t3 entries.
        t3[1] = t3[2] = b.size();
        Files.write(out.resolve("l"), b.toByteArray());
    }

    static String unescape(String s) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && s.charAt(i + 1) == 'n') { r.append('\n'); i++; }
            else if (c == '\\' && s.charAt(i + 1) == 'u') { r.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
            else r.append(c);
        }
        return r.toString();
    }

    static void images() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        g0 = new DataOutputStream(b);
        int next = 0;
        // Fields are ids, width, height, shape (R filled rectangle, O filled oval, anything else
        // no fill), hex colour and an optional label.
        for (String[] f : read("images.txt", 6)) {
            int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = gfx(im);
            // Long.parseLong accepts eight hex digits above 7FFFFFFF; more than six digits makes
            // the colour ARGB with its own alpha, otherwise it is opaque RGB.
            g.setColor(new Color((int) Long.parseLong(f[4], 16), f[4].length() > 6));
            if (f[3].equals("R")) g.fillRect(0, 0, w, h);
            else if (f[3].equals("O")) g.fillOval(0, 0, w, h);
            if (f.length > 5) {
                // The label size is the smaller of three quarters of the height and a width fit of
                // 1.6 × w per character. For example, w=100, h=40 and "PLAY" give min(30, 40) =
                // 30.
                Font ft = base.deriveFont(Math.min(h * 0.75f, w * 1.6f / f[5].length()));
                Rectangle2D r = ft.getStringBounds(f[5], g.getFontRenderContext());
                LineMetrics lm = ft.getLineMetrics(f[5], g.getFontRenderContext());
                // Centres the text bounds horizontally and puts the baseline where the
                // ascent-minus-descent midpoint lands at h/2.
                text(g, ft, f[5], (float) (w - r.getWidth()) / 2, (h + lm.getAscent() - lm.getDescent()) / 2, Color.WHITE);
            }
            int slot = image(im);
            // Ids are comma-separated single numbers or a-b ranges. "*" points the whole range
            // 5549..7274 at this slot, and later lines override it. next ends one past the highest
            // listed id, so "3,10-12" sets ids 3 and 10 to 12 and makes next 13; "*" leaves next
            // alone.
            for (String r : f[0].split(","))
                if (r.equals("*")) Arrays.fill(t2, 5549, 7275, (short) slot);
                else {
                    String[] ab = r.split("-");
                    for (int id = Integer.parseInt(ab[0]); id <= Integer.parseInt(ab[ab.length - 1]); id++) {
                        t2[5549 + id] = (short) slot;
                        next = Math.max(next, id + 1);
                    }
                }
        }
        // '?' comes first, followed by the rest of the printable ASCII from space to '~': 95
        // characters per font.
        String chars = "?";
        for (char c = ' '; c <= '~'; c++) if (c != '?') chars += c;
        Map<String, Integer> sets = new HashMap<>();
        int glyphs = 0;
        for (String[] f : read("fonts.txt", 0)) {
            // The font number minus 3 selects the font's entries. Its character range runs from 95
            // × fi to 95 × (fi+1), so fi=1 covers 95..190 and adjacent fonts share a boundary
            // value.
            int fi = Integer.parseInt(f[0]) - 3, size = Integer.parseInt(f[1]);
            t2[63 + fi] = (short) (chars.length() * fi);
            t2[64 + fi] = (short) (chars.length() * (fi + 1));
            for (int i = 0; i < chars.length(); i++) t2[72 + chars.length() * fi + i] = (short) chars.charAt(i);
            Font ft = base.deriveFont((float) size);
            LineMetrics lm = ft.getLineMetrics(chars, new FontRenderContext(null, true, true));
            // The line height is ascent plus descent rounded up, plus 2 pixels for the outline.
            t1[6192 + fi] = (byte) (Math.ceil(lm.getAscent() + lm.getDescent()) + 2);
            // Fonts whose size and colour strings concatenate to the same key reuse one glyph set.
            // The set number is the index of its first glyph, and its images take table ids from
            // next onward.
            Integer set = sets.get(f[1] + f[2]);
            if (set == null) {
                sets.put(f[1] + f[2], set = glyphs);
                for (int i = 0; i < chars.length(); i++, glyphs++) next = glyph(ft, chars.charAt(i), lm.getAscent() + 1, new Color(Integer.parseInt(f[2], 16)), glyphs, next);
            }
            t2[36 + fi] = t2[45 + fi] = t2[54 + fi] = t2[7486 + fi] = set.shortValue();
        }
        // Holds the total image count, pictures and glyphs together.
        t2[2141] = t2[2142] = (short) slots;
        Files.write(out.resolve("g0"), b.toByteArray());
    }

    /**
     * Records the glyph's advance (rounded, plus 1, at least 1) under index gi. A blank outline
     * such as the space returns id unchanged and leaves the glyph's image entry at 0; otherwise
     * the entry holds id+1, so 0 means no image.
     */
    static int glyph(Font ft, char c, float base, Color col, int gi, int id) throws IOException {
        FontRenderContext frc = new FontRenderContext(null, true, true);
        GlyphVector gv = ft.createGlyphVector(frc, String.valueOf(c));
        t1[gi] = (byte) Math.max(1, Math.round(gv.getGlyphMetrics(0).getAdvance()) + 1);
        Rectangle2D r = gv.getOutline(0, base).getBounds2D();
        if (r.isEmpty()) return id;
        // A 2-pixel margin on every side leaves room for the outline stroke; the negated origin is
        // stored as signed byte offsets.
        int x0 = (int) Math.floor(r.getMinX()) - 2, y0 = (int) Math.floor(r.getMinY()) - 2;
        BufferedImage im = new BufferedImage((int) Math.ceil(r.getMaxX()) + 2 - x0, (int) Math.ceil(r.getMaxY()) + 2 - y0, BufferedImage.TYPE_INT_ARGB);
        text(gfx(im), ft, String.valueOf(c), -x0, base - y0, col);
        t1[2064 + gi] = (byte) x0;
        t1[4128 + gi] = (byte) y0;
        t2[7495 + gi] = (short) (id + 1);
        t2[5549 + id] = (short) image(im);
        return id + 1;
    }

    static Graphics2D gfx(BufferedImage im) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    /**
     * Strokes the outline 2 px wide in dark grey first, then fills the shape in col over it, so
     * only the outer half of the stroke shows as a 1 px border.
     */
    static void text(Graphics2D g, Font ft, String s, float x, float y, Color col) {
        Shape o = ft.createGlyphVector(g.getFontRenderContext(), s).getOutline(x, y);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(0x202020));
        g.draw(o);
        g.setColor(col);
        g.fill(o);
    }

    /**
     * Each record holds width and height as big-endian shorts and a 0xFF byte. Then come the
     * pixels row by row as B, G, R, A bytes (write keeps the low 8 bits of each shift), then a 0
     * byte: 5 + 4·w·h bytes, 21 for 2×2. It returns the slot, then advances it.
     */
    static int image(BufferedImage im) throws IOException {
        int w = im.getWidth(), h = im.getHeight();
        t2[2143 + slots] = (short) w;
        t2[3846 + slots] = (short) h;
        g0.writeShort(w);
        g0.writeShort(h);
        g0.write(0xFF);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = im.getRGB(x, y);
                g0.write(p);
                g0.write(p >> 8);
                g0.write(p >> 16);
                g0.write(p >>> 24);
            }
        g0.write(0);
        return slots++;
    }

    static void sounds() throws IOException {
        byte[] s = new byte[NSFX * SFXLEN];
        // Each line gives a sound number k and a frequency. A sine of amplitude 8000 fades in and
        // out linearly over 441 samples (10 ms) and is encoded as adaptive 4-bit codes.
        for (String[] f : read("sounds.txt", 0)) {
            int k = Integer.parseInt(f[0]), pred = 0, idx = 0;
            double hz = Double.parseDouble(f[1]);
            for (int n = 0; n < 2 * SFXLEN; n++) {
                double env = Math.min(1, Math.min(n, 2 * SFXLEN - n) / 441.0);
                int diff = (int) Math.round(8000 * env * Math.sin(2 * Math.PI * hz * n / RATE)) - pred, st = STEP[idx], code = 0;
                // Bit 3 is the sign, and bits 2, 1 and 0 test the remaining difference against the
                // step, half and quarter step.
                if (diff < 0) { code = 8; diff = -diff; }
                if (diff >= st) { code |= 4; diff -= st; }
                if (diff >= st >> 1) { code |= 2; diff -= st >> 1; }
                if (diff >= st >> 2) code |= 1;
                // Rebuilds the difference the way a decoder will and moves pred by it, so
                // quantization error does not pile up. Example: step 7, diff 10 gives code 6 and d
                // = 0 + 3 + 7 = 10, and the index rises by 6.
                int d = (st >> 3) + ((code & 1) != 0 ? st >> 2 : 0) + ((code & 2) != 0 ? st >> 1 : 0) + ((code & 4) != 0 ? st : 0);
                pred += (code & 8) != 0 ? -d : d;
                idx = Math.max(0, Math.min(88, idx + IND[code]));
                // Two codes per byte: the even sample goes in the low nibble and the odd one in
                // the high nibble, ORed into the zeroed array.
                s[k * SFXLEN + n / 2] |= (byte) (code << (n % 2 * 4));
            }
            t2[7279 + k] = (short) k;
            t1[6200 + k] = 1;
            // The sound's byte offset and length in file s; numbers without a line keep zero
            // bytes.
            t3[3 + k] = k * SFXLEN;
            t3[97 + k] = SFXLEN;
        }
        t2[7275] = NSFX;
        t2[7278] = NSFX;
        Files.write(out.resolve("s"), s);
    }

    /**
     * Lines starting with scen give a scene number and then value triples; every other key appends
     * its numbers to a list under that key. The required keys are softkey, easy, hard, deco,
     * layer, decoimg and achievement, and a missing one makes m.get return null and the build
     * throw.
     */
    static void blobs() throws IOException {
        Map<String, List<Integer>> m = new HashMap<>();
        short[] idx = new short[66];
        List<Integer> rec = new ArrayList<>();
        byte[] mon = new byte[30];
        for (String[] f : read("b1.txt", 0)) {
            int[] v = nums(f, 1);
            if (f[0].equals("scen")) {
                // Per scene, the index of its first triple in rec and its triple count.
                idx[2 * v[0]] = (short) (rec.size() / 3);
                idx[2 * v[0] + 1] = (short) ((v.length - 1) / 3);
                for (int i = 1; i < v.length; i++) {
                    rec.add(v[i]);
                    int id = v[i];
                    // i % 3 == 1 picks the first value of each triple (i = 1, 4, 7…); triples
                    // whose first value is in the listed set are counted per scene in mon.
                    if (i % 3 == 1 && (id == 5 || id >= 7 && id <= 11 || id == 22 || id >= 24 && id <= 38)) mon[v[0]]++;
                }
            } else for (int x : v) m.computeIfAbsent(f[0], k -> new ArrayList<>()).add(x);
        }
        // Layout: 30 softkey shorts padded with -1, the 66 index shorts and 1125 record shorts
        // padded with 0, giving 2442 bytes. Then come 30 mon bytes (ending at 2472), 20 bytes each
        // for easy and hard, ending at 2512.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        List<Integer> sk = m.get("softkey");
        for (int i = 0; i < 30; i++) d.writeShort(i < sk.size() ? sk.get(i) : -1);
        for (short v : idx) d.writeShort(v);
        for (int i = 0; i < 1125; i++) d.writeShort(i < rec.size() ? rec.get(i) : 0);
        d.write(mon);
        int[] pos = {2472, 2492};
        String[] lists = {"easy", "hard"};
        for (int i = 0; i < 2; i++) {
            List<Integer> l = m.get(lists[i]);
            for (int j = 0; j < 20; j++) d.write(j < l.size() ? l.get(j) : 0);
            // Each list gets three t3 entries: 1, its byte offset, and its size in values; values
            // are written as single bytes.
            t3[159 + 3 * i] = 1;
            t3[160 + 3 * i] = pos[i];
            t3[161 + 3 * i] = l.size();
        }
        // Zero filler up to byte 3290; the four int lists that follow must total 107 values to
        // reach the 3718 checked below.
        d.write(new byte[3290 - 2512]);
        for (String k : new String[] {"deco", "layer", "decoimg", "achievement"})
            for (int v : m.get(k)) d.writeInt(v);
        if (b.size() != 3718) throw new IllegalStateException("b1 size " + b.size());
        Files.write(out.resolve("b1"), b.toByteArray());
    }
}
