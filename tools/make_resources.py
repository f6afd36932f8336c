#!/usr/bin/env python3
"""Writes the resource files the game reads (placeholder art, invented names) into src/main/resources.
Usage: make_resources.py [output dir]. o.bin's actor and sprite-bank sections come from actors.py beside
this script when it exists."""
import os, sys, struct, zlib, random

HERE = os.path.dirname(os.path.realpath(__file__))
OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, '..', 'src', 'main', 'resources')

# ---- strings (o.bin); '^' breaks lines in drawWrappedText; big-font strings hold only A-Z, space, '.', '-'
S = {0: 'MAIN MENU', 1: 'MATCH SETUP', 2: 'SELECT TEAM', 3: 'KITS', 4: 'FOOTBALL', 5: 'NAME', 6: 'CUP',
     7: 'LEAGUE', 8: 'RESULT', 9: 'BEST PLAYER', 10: 'RESULTS', 11: 'SQUAD', 12: 'MATCH MENU', 13: 'LINE UP',
     14: 'OK', 19: 'QUICK MATCH', 20: 'FRIENDLY', 21: 'CUP', 22: 'LEAGUE', 23: 'TRAINING', 24: 'HIGH SCORES',
     25: 'OPTIONS', 26: 'ABOUT', 27: 'EXIT', 28: 'SOUND', 29: 'HELP', 30: 'TUTORIAL', 31: 'MINUTES',
     32: 'LEVEL', 33: 'EXTRA TIME', 38: 'EASY', 39: 'NORMAL', 40: 'HARD', 43: 'NATIONS CUP', 44: 'CITIES CUP',
     45: 'OPEN CUP', 46: 'NATIONS LEAGUE', 47: 'CITIES LEAGUE', 48: 'OPEN LEAGUE', 51: 'PACE', 52: 'SHOT',
     53: 'PASS', 54: 'DEF', 55: 'SAVE', 56: 'HOME', 57: 'AWAY', 58: 'ALL BACK', 59: 'DEFENCE',
     60: 'BALANCED', 61: 'ATTACK', 62: 'ALL OUT', 64: 'PLAY', 65: 'LINE UP', 66: 'TACTICS', 67: 'SIMULATE',
     68: 'CONTINUE', 69: 'OPTIONS', 70: 'QUIT MATCH', 71: 'EXIT GAME', 72: 'LINE UP', 73: 'TACTICS',
     74: 'NEW', 75: 'CONTINUE', 76: 'POS', 77: 'PTS', 78: 'W', 79: 'D', 80: 'L', 81: 'GD',
     82: 'WHO WAS THE BEST', 83: 'PLAYER OF YOUR TEAM', 84: 'IN THIS MATCH?', 85: 'WAS THE BEST PLAYER.',
     86: 'SORRY, YOUR PICK', 87: 'WAS NOT THE BEST.', 88: 'BETTER LUCK NEXT TIME', 89: 'WELL SPOTTED.',
     90: 'YOUR PICK WAS', 91: 'THE BEST PLAYER', 93: 'GROUP', 94: 'LAST 16', 95: 'QUARTER FINAL',
     96: 'SEMI FINAL', 97: 'FINAL', 98: 'FIRST HALF', 99: 'SECOND HALF', 100: 'EXTRA TIME 1',
     101: 'EXTRA TIME 2', 102: 'END OF', 103: 'GOAL KICK', 104: 'CORNER', 105: 'FOULS', 106: 'THROW IN',
     107: 'PENALTIES', 108: 'FREE KICK', 109: 'OFFSIDE', 110: 'FORMATION', 111: 'LEVEL', 112: 'YOU WIN',
     113: 'YOU LOSE', 114: 'ALL LEVELS DONE', 115: 'OUT OF TIME', 116: 'LEVEL DONE', 117: 'TRY AGAIN',
     118: 'TIME', 119: 'GOALS', 120: 'SHOTS', 121: 'GOAL', 122: 'WELL DONE', 123: 'ON TO THE NEXT ONE',
     124: 'NO GOAL', 125: 'HAVE ANOTHER GO', 126: 'OK', 127: 'BACK', 128: 'SKIP', 129: 'GK', 130: 'DF',
     131: 'MF', 132: 'FW', 133: 'SW', 134: 'WB', 135: 'YES', 136: 'NO', 137: 'YOU ARE OUT OF THE CUP',
     138: 'TIP', 139: 'PAUSE', 140: 'ON', 141: 'OFF', 142: 'NATIONS', 143: 'CITIES', 144: 'OPEN',
     145: 'TURN THE SOUND ON?', 146: 'NO SCORES YET^WIN A CUP OR A LEAGUE^TO GET ON THIS LIST',
     148: 'START A NEW CUP', 149: 'NO CUP SAVED', 150: 'START A NEW LEAGUE', 151: 'NO LEAGUE SAVED',
     152: 'THE SAVED ONE WILL BE LOST', 153: 'PAGE', 154: 'ROUND', 155: 'SHOTS', 156: 'ON TARGET',
     157: 'CORNERS', 158: 'FOULS', 159: 'OFFSIDES', 160: 'FREE KICKS', 161: 'PASSING', 162: 'POSSESSION',
     163: 'WON', 164: 'DRAWN', 165: 'LOST', 168: 'TYPE YOUR NAME WITH THE KEYPAD',
     169: 'ARROWS MOVE - 5 SELECTS', 170: 'PICK WITH THE ARROWS AND PRESS 5',
     171: 'THE TOP TWO OF EACH GROUP GO THROUGH', 172: 'LEFT AND RIGHT CHANGE A SETTING',
     173: 'PRESS OK AGAIN TO KEEP THIS NAME', 174: 'PRESS 5 TO CLOSE', 175: 'PICK A TEAM AND PRESS 5',
     176: 'LEFT AND RIGHT CHANGE THE KITS', 177: 'THE BEST CUP AND LEAGUE WINNERS',
     178: 'YOU ARE THROUGH', 183: 'CHAMPIONS!',
     184: '-FOOTBALL^VERSION ^^-GAME DESIGN^THE TEAM^^-PROGRAMMING^THE TEAM^^-GRAPHICS^THE TEAM^^'
          '-SOUND^THE TEAM^^ACME GAMES 2005',
     185: 'LOADING', 186: 'PASS OFTEN TO KEEP^THE BALL AWAY FROM^THE OTHER TEAM.',
     187: 'SHOOT FROM INSIDE^THE BOX FOR A BETTER^CHANCE TO SCORE.', 188: 'A TIRED PLAYER IS SLOW.^WATCH THE ENERGY BAR.',
     189: 'A CORNER IS A GOOD^CHANCE. AIM FOR THE^FAR POST.', 190: 'TACKLE FROM THE FRONT^TO AVOID A FOUL.',
     191: 'CHANGE THE TACTICS^IN THE PAUSE MENU.', 192: 'USE THE ARROWS OR^2 4 6 8 TO RUN.',
     193: 'PRESS 0 TO PASS.^HOLD 5 TO SHOOT.', 194: 'THE RIGHT SOFT KEY^PAUSES THE MATCH.',
     195: 'STRONG TEAMS HAVE^FAST PLAYERS.', 196: 'WIN THE CUP TO GET^INTO THE HIGH SCORES.', 197: 'PRESS 5',
     198: 'MOVE: ARROWS OR 2 4 6 8^PASS: PRESS 0^SHOOT: HOLD 5^TACKLE: 5 WITHOUT THE BALL^'
          'PAUSE: RIGHT SOFT KEY^^WIN MATCHES TO GO ON^IN A CUP OR A LEAGUE.',
     199: 'STAGE 1: RUN WITH THE BALL^USE THE ARROWS OR 2 4 6 8', 200: 'STAGE 2: PASS^PRESS 0 TO PASS',
     201: 'STAGE 3: SHOOT^HOLD 5 AND LET GO TO SHOOT', 202: 'STAGE 4: LONG PASS^PRESS 0 FACING A FAR^TEAM-MATE',
     203: 'STAGE 5: TACKLE^WITHOUT THE BALL PRESS 5', 204: 'STAGE 6: CORNER^TURN WITH THE ARROWS^AND PRESS 0 TO CROSS',
     205: 'STAGE 7: SCORE A GOAL^HOLD 5 AND LET GO TO SHOOT', 206: '/f.bin', 208: '/t.bin'}
STRINGS = [S.get(i, '-') for i in range(209)]
BIG_FONT_STRINGS = [0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 20, 21, 22, 24, 25, 26, 29, 66, 70, 71, 75, 103, 104,
                    106, 107, 108, 109, 121, 139]

# ---- pixel fonts: 4x5 glyphs, widths as in the small font's width table
G = dict(zip('ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:.-\',%#?\xbf/*', '''
.##. #..# #### #..# #..#|###. #..# ###. #..# ###.|.### #... #... #... .###|###. #..# #..# #..# ###.
#### #... ###. #... ####|#### #... ###. #... #...|.### #... #.## #..# .###|#..# #..# #### #..# #..#
# # # # #|..# ..# ..# #.# .#.|#..# #.#. ##.. #.#. #..#|#.. #.. #.. #.. ###|#..# #### #### #..# #..#
#..# ##.# #.## #..# #..#|.##. #..# #..# #..# .##.|###. #..# ###. #... #...|.##. #..# #..# #.#. .#.#
###. #..# ###. #.#. #..#|.### #... .##. ...# ###.|### .#. .#. .#. .#.|#..# #..# #..# #..# .##.
#..# #..# #..# .##. .##.|#..# #..# #### #### #..#|#..# #..# .##. #..# #..#|#.# #.# .#. .#. .#.
#### ...# .##. #... ####|.##. #.## #..# ##.# .##.|# # # # #|###. ...# .##. #... ####|###. ...# .##. ...# ###.
#..# #..# #### ...# ...#|#### #... ###. ...# ###.|.##. #... ###. #..# .##.|#### ...# ..#. .#.. .#..
.##. #..# .##. #..# .##.|.##. #..# .### ...# .##.|.. #. .. #. ..|.. .. .. .. #.|... ... ### ... ...
#. #. .. .. ..|... ... ... .#. #..|#..# ..#. .##. .#.. #..#|.#.# #### .#.# #### .#.#|###. ...# .##. .... .#..
..#. .... .##. #... .###|...# ..#. ..#. .#.. #...|#..# .##. #### .##. #..#'''.replace('\n', '|').strip('|').split('|')))
G = {c: g.split() for c, g in G.items()}
BIG = dict(G, M='#...# ##.## #.#.# #...# #...#'.split(), W='#...# #...# #.#.# ##.## #...#'.split(),
           X='#...# .#.#. ..#.. .#.#. #...#'.split(), I='## ## ## ## ##'.split())
SMALL_CHARS, SMALL_W = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:.-\',%#?\xbf/*', \
    [4] * 8 + [1, 3, 4, 3] + [4] * 7 + [3, 4, 4, 4, 4, 3, 4, 4, 1] + [4] * 8 + [2, 2, 3, 2, 3] + [4] * 6
BIG_CHARS, BIG_W = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ.-', [12] + [11] * 6 + [13, 6, 10, 13, 10, 14, 13] + [11] * 8 + [15, 14, 11, 11, 8, 8]

def measure(s, font):
    s = s.upper()
    if font == 0:
        return sum(BIG_W[BIG_CHARS.index(c)] if c in BIG_CHARS else 6 for c in s)
    return sum(SMALL_W[SMALL_CHARS.index(c)] + 1 if c in SMALL_CHARS else 3 for c in s)

# ---- pictures: a picture is a list of rows of palette indices
def pic(w, h, c=0):
    return [[c] * w for _ in range(h)]

def rect(p, x, y, w, h, c):
    for j in range(max(y, 0), min(y + h, len(p))):
        for i in range(max(x, 0), min(x + w, len(p[0]))):
            p[j][i] = c

def disc(p, cx, cy, rx, ry, c):
    for j in range(len(p)):
        for i in range(len(p[0])):
            if ((i + .5 - cx) / rx) ** 2 + ((j + .5 - cy) / ry) ** 2 <= 1:
                p[j][i] = c

def glyph(p, g, x, y, scale, ink, edge=None):
    pts = [(x + i * scale + a, y + j * scale + b) for j, row in enumerate(g) for i, ch in enumerate(row) if ch == '#'
           for a in range(scale) for b in range(scale)]
    if edge is not None:
        for px, py in pts:
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    rect(p, px + dx, py + dy, 1, 1, edge)
    for px, py in pts:
        rect(p, px, py, 1, 1, ink)

def text(p, s, x, y, scale, ink, edge=None):
    for ch in s:
        if ch in G:
            glyph(p, G[ch], x, y, scale, ink, edge)
        x += (len(G[ch][0]) + 1 if ch in G else 3) * scale

def text_width(s, scale):
    return sum(len(G[c][0]) + 1 if c in G else 3 for c in s) * scale - scale

def png(p, pal):
    """Palette PNG; pal entries are (r, g, b) or (r, g, b, a)."""
    w, h, n = len(p[0]), len(p), len(pal)
    depth = 1 if n <= 2 else 2 if n <= 4 else 4 if n <= 16 else 8
    raw = bytearray()
    for row in p:
        raw.append(0)
        row = row + [0] * (-w % (8 // depth))
        for i in range(0, len(row), 8 // depth):
            b = 0
            for v in row[i:i + 8 // depth]:
                b = b << depth | v
            raw.append(b)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    alpha = bytes(c[3] if len(c) > 3 else 255 for c in pal).rstrip(b'\xff')
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, depth, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c[:3]) for c in pal)) + (chunk(b'tRNS', alpha) if alpha else b'')
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))

def rle(p, palettes, bits):
    """Run-length palette picture read by loadRleImage; colours are ARGB 4444."""
    out = bytearray(b'RLE0' + struct.pack('>HHBBiBB', len(p[0]), len(p), 0, bits, 0, len(palettes), len(palettes[0])))
    for pal in palettes:
        out += struct.pack('>%dH' % len(pal), *pal)
    flat = [v for row in p for v in row]
    i, most = 0, 1 << (8 - bits)
    while i < len(flat):
        n = 1
        while n < most and i + n < len(flat) and flat[i + n] == flat[i]:
            n += 1
        out.append((n - 1) << bits | flat[i])
        i += n
    return bytes(out)

TR, BLACK, WHITE = (0, 0, 0, 0), (0, 0, 0), (255, 255, 255)
# kit colour codes in db.bin, as SpriteBank's colour table draws them; 6 is the keepers' colour
KIT = [(255, 255, 255), (34, 34, 34), (238, 34, 34), (136, 17, 17), (255, 136, 34), (238, 238, 34), (34, 187, 51),
       (17, 102, 17), (136, 204, 255), (51, 51, 238), (17, 17, 119), (136, 51, 136)]

# ---- pitch map: 16-pixel tiles over the projected pitch (corners (82,480) (896,750) (1422,34) (2236,304)).
# In p = Y - X/3 and q = Y + X/3 the pitch is nearly a rectangle; lines are snapped to multiples of 16/3 so
# that few tiles differ.
COLS, ROWS, STEP = 145, 49, 16 / 3.0

def snap(v):
    return round(v / STEP) * STEP

def pitch_map():
    P = lambda u: snap(5.667 - 216.333 * u / 65536)
    Q = lambda v: snap(778.333 + 206.333 * v / 65536)
    L, W = 135168, 86016
    segs = [('p', P(0), Q(-W), Q(W))]          # (axis, value, from, to)
    for s in (1, -1):
        segs += [('p', P(s * L), Q(-W), Q(W)), ('q', Q(s * W), P(L), P(-L))]
        for depth, half in ((42486, 51880), (14162, 23560)):  # penalty box, goal area
            a, b = sorted((P(s * L), P(s * (L - depth))))
            segs += [('p', P(s * (L - depth)), Q(-half), Q(half)), ('q', Q(half), a, b), ('q', Q(-half), a, b)]
    pc, qc, rp, rq = P(0), Q(0), 216.333 * 23560 / 65536, 206.333 * 23560 / 65536
    spots = [(pc, qc)] + [(P(s * (L - 28325)), qc) for s in (1, -1)]

    def line(X, Y):
        p, q = Y + .5 - (X + .5) / 3, Y + .5 + (X + .5) / 3
        for ax, c, lo, hi in segs:
            d, e = (p, q) if ax == 'p' else (q, p)
            if abs(d - c) < 1 and lo - 1 < e < hi + 1:
                return 1
        if abs((((p - pc) / rp) ** 2 + ((q - qc) / rq) ** 2) ** .5 - 1) * (rp + rq) / 2 < 1:
            return 1
        return any(abs(p - a) < 1.5 and abs(q - b) < 1.5 for a, b in spots)

    tiles, cells = [], bytearray()
    for ty in range(ROWS):
        for tx in range(COLS):
            # tiles far from every line are plain grass
            X, Y = tx * 16 + 8, ty * 16 + 8
            p, q = Y - X / 3, Y + X / 3
            near = any(abs((p if ax == 'p' else q) - c) < 16 and lo - 16 < (q if ax == 'p' else p) < hi + 16
                       for ax, c, lo, hi in segs) or abs(((p - pc) ** 2 + (q - qc) ** 2) ** .5 - rp) < 24
            t = tuple(line(tx * 16 + i, ty * 16 + j) for j in range(16) for i in range(16)) if near else None
            if not t or not any(t):
                cells += b'\x00\xff'
                continue
            if t not in tiles:
                tiles.append(t)
            n = tiles.index(t)
            # the first 64 line tiles are overlays on grass, the rest sit in the base sheet after grass
            cells += bytes([0, n]) if n < 64 else bytes([n - 63, 255])
    assert len(tiles) <= 127, len(tiles)
    sheets = []
    for part, first in ((tiles[64:], 1), (tiles[:64], 0)):
        sheet = pic(128, (len(part) + first + 7) // 8 * 16, first)
        for n, t in enumerate(part, first):
            for k, v in enumerate(t):
                sheet[n // 8 * 16 + k // 16][n % 8 * 16 + k % 16] = 2 if v else first
        sheets.append(sheet)
    return cells, sheets

# ---- gfx.bin sprites
def sprites(sheets):
    sp = [png(s, [TR, (58, 150, 58), WHITE]) for s in sheets]
    # 2: event-bubble portrait (referee)
    p = pic(38, 42)
    disc(p, 19, 46, 17, 14, 1); disc(p, 19, 18, 9, 11, 2); rect(p, 10, 6, 18, 4, 3)
    sp.append(png(p, [(110, 170, 230), BLACK, (230, 180, 140), (60, 40, 20)]))
    # 3: VS piece (x 0-35, y 0-14) and kick-off banner (x 36-127, y 0-17), drawn in the big font's style
    p = pic(128, 18)
    rect(p, 0, 0, 36, 15, 1); rect(p, 36, 0, 92, 18, 2)
    bigtext(p, 'VS', 18 - measure('VS', 0) // 2, 2, 3, 4)
    bigtext(p, 'KICK OFF', 82 - measure('KICK OFF', 0) // 2, 3, 3, 4)
    sp.append(png(p, [TR, (150, 20, 20), (20, 40, 120), WHITE, BLACK]))
    # 4: team flags, 13x10 cells; cell 0 = none / team 48, cell t+1 = team t in its home kit colours
    p = pic(13, 490, 0)
    for t in range(48):
        for k, (y, h) in enumerate(((0, 3), (3, 4), (7, 3))):
            rect(p, 0, 10 * t + 10 + y, 13, h, TEAMS[t][2][k] + 1)
    rect(p, 0, 0, 13, 10, 0); text(p, '?', 5, 2, 1, 13)
    sp.append(png(p, [(100, 100, 100)] + KIT + [WHITE]))
    # 5: HUD atlas: panel with the bar window (rows 0-22), bar strips (rows 23-33), end cap, marker, cursors
    p = pic(70, 36)
    rect(p, 0, 0, 70, 23, 1); rect(p, 1, 1, 47, 8, 2); rect(p, 2, 2, 45, 6, 0); rect(p, 1, 11, 66, 9, 2)
    rect(p, 2, 12, 64, 7, 0); rect(p, 0, 23, 45, 5, 3); rect(p, 0, 28, 45, 6, 4); rect(p, 46, 23, 15, 12, 5)
    rect(p, 61, 23, 7, 7, 2); rect(p, 62, 24, 5, 5, 0); rect(p, 60, 30, 5, 5, 3); rect(p, 65, 30, 5, 5, 6)
    rect(p, 66, 31, 3, 3, 0)
    sp.append(png(p, [TR, (37, 70, 79), WHITE, (255, 200, 0), (40, 200, 60), (127, 127, 127), (230, 40, 40)]))
    # 6: small font, 47 cells of 5 pixels
    p = pic(4, 235)
    for n, c in enumerate(SMALL_CHARS):
        assert len(G[c][0]) <= SMALL_W[n]
        glyph(p, G[c], 0, 5 * n, 1, 1)
    sp.append(png(p, [TR, WHITE]))
    # 7: main-menu rows: highlighted band y 0-19, normal band y 20-33, separator y 35
    p = pic(208, 36, 3)
    rect(p, 0, 0, 208, 20, 1); rect(p, 0, 0, 208, 1, 4); rect(p, 0, 20, 208, 14, 2); rect(p, 0, 20, 208, 1, 5)
    sp.append(png(p, [TR, (210, 100, 0), (37, 70, 79), BLACK, (250, 160, 60), (70, 110, 120)]))
    # 8: scan-line overlay tiled every 12 px over menus and replays
    p = pic(208, 12); rect(p, 0, 11, 208, 1, 1)
    sp.append(png(p, [TR, (0, 0, 0, 80)]))
    # 9: big digits, 12-pixel cells
    p = pic(12, 120)
    for d in range(10):
        glyph(p, G[str(d)], 2, 12 * d + 1, 2, 1, 2)
    sp.append(png(p, [TR, WHITE, BLACK]))
    # 10, 11: portraits (selected, normal)
    for bg in ((250, 160, 40), (150, 160, 180)):
        p = pic(39, 44)
        disc(p, 19, 50, 19, 18, 1); rect(p, 17, 33, 5, 11, 4); disc(p, 19, 18, 9, 11, 2); rect(p, 10, 6, 19, 4, 3)
        sp.append(png(p, [bg, (40, 40, 60), (230, 180, 140), (90, 60, 30), WHITE]))
    # 12: timer background 61x10
    p = pic(61, 10, 1); rect(p, 1, 1, 59, 8, 0); rect(p, 29, 1, 1, 8, 1)
    sp.append(png(p, [(10, 20, 60), (120, 140, 170)]))
    return sp

def bigtext(p, s, x, y, ink, edge):
    for ch in s:
        if ch in BIG_CHARS:
            adv, g = BIG_W[BIG_CHARS.index(ch)], BIG[ch]
            glyph(p, g, x + max(1, (adv - 2 * len(g[0])) // 2), y + 1, 2, ink, edge)
            x += adv
        else:
            x += 6

def big_font():
    """15x336: 28 cells of 12 pixels, A-Z, '.' and '-'; palette 0 normal, palette 1 highlighted."""
    p = pic(15, 336)
    for n, c in enumerate(BIG_CHARS):
        assert 2 * len(BIG[c][0]) + 1 <= BIG_W[n]
        bigtext(p, c, 0, 12 * n, 1, 2)
    return rle(p, [[0, 0xFFFF, 0xF000], [0, 0xFFE0, 0xF000]], 2)

def title():
    """208x208: palette 0 is the title screen, palette 1 the darker menu background."""
    p = pic(208, 208)
    for x in range(0, 208, 32):
        rect(p, x, 0, 16, 208, 1)
    s = 'FOOTBALL'
    text(p, s, 104 - text_width(s, 5) // 2, 44, 5, 2, 3)
    disc(p, 104, 122, 20, 20, 3); disc(p, 104, 122, 18, 18, 2); disc(p, 104, 122, 6, 6, 3)
    for a, b in ((91, 114), (117, 114), (96, 135), (112, 135)):
        disc(p, a, b, 4, 4, 3)
    rect(p, 0, 178, 208, 16, 3)
    return rle(p, [[0xF283, 0xF3A4, 0xFFFF, 0xF000], [0xF274, 0xF285, 0xF396, 0xF163]], 2)

def logo():
    p = pic(120, 40)
    s = 'FOOTBALL'
    text(p, s, 60 - text_width(s, 3) // 2, 6, 3, 1, 2)
    rect(p, 10, 30, 100, 3, 3)
    return png(p, [BLACK, WHITE, (60, 60, 60), (58, 150, 58)])

# ---- db.bin: 49 teams and 11 players each, in the layout loadDatabase / loadSlot / readString use
NAMES = ('Ardonia Belmark Caldora Dravenia Estovia Falkris Galdera Holmvik Istrana Jorvale Kestonia Luvrania Morvena '
         'Nordalia Ostrella Pelaria Quoria Ruskeland Salveria Tamboria Uldria Valmoria Westria Xantelia Ysberia '
         'Zorbania Amberland Briskania Corvalia Dunmere Elvaria Frostland').split() + \
        ['Port Alder', 'Northwick', 'Eastbridge', 'Southford', 'Westhaven', 'Riverton', 'Oakmont', 'Stonebury',
         'Lakeside', 'Hillcrest', 'Irongate', 'Millbrook', 'Redcliff', 'Greystone', 'Seaford', 'Ashwood', 'All Stars']
LABELS = ('ARD BEL CAL DRA EST FAL GAL HOL IST JOR KES LUV MOR NOR OST PEL QUO RUS SAL TAM ULD VAL WES XAN YSB ZOR '
          'AMB BRI COR DUN ELV FRO POR NWK EBR SFD WHV RIV OAK STB LAK HIL IRO MIL RED GRE SEA ASH ALL').split()
rng = random.Random(7)
TEAMS = []   # (name, label, home kit, away kit, strength)
for t, (name, label) in enumerate(zip(NAMES, LABELS)):
    cols = [c for c in range(12) if c != 6]
    home = [rng.choice(cols[:6] + cols[7:])] + [rng.choice(cols) for _ in range(2)]
    away = [rng.choice([c for c in cols[:6] + cols[7:] if c != home[0]])] + [rng.choice(cols) for _ in range(2)]
    TEAMS.append((name, label, home, away, 99 if t == 48 else rng.randint(35, 90)))

def database(nforms):
    first = 'Al Bo Ca Da Ed Fe Gu Ha Iv Jo Ka Lu Ma Ne Ol Pa Ra Sa Te Ul Va Wi Yo Zo'.split()
    last = 'bert ran dor ssen vik lino ros mann dez kov ley tti ric ardo mund wyn sson gard ski tano'.split()
    pool = sorted({f + l for f in first for l in last if 4 <= len(f + l) <= 11})
    rng.shuffle(pool)
    pool = pool[:240]
    textarea, offsets = bytearray(), {}
    for s in [t[0] for t in TEAMS] + pool:
        offsets[s] = len(textarea)
        textarea += s.encode('ascii')
    db = bytearray(7083)
    for t, (name, label, home, away, strength) in enumerate(TEAMS):
        db[t] = strength
        lvl = lambda: min(3, max(0, (strength - 35) // 14 + rng.randint(-1, 1)))
        db[49 + 16 * t:65 + 16 * t] = struct.pack('>hB3s6Bbh B', offsets[name], len(name), label.encode(), *home, *away,
                                                   t % nforms, 11 * t + 1, lvl() << 4 | lvl())
        for k in range(11):
            nm = pool[(t * 11 + k * 37) % len(pool)]
            attrs = 0
            for f in range(4):   # shown as a bar of field + 1 (screen 105)
                attrs |= lvl() << 2 * f
            db[833 + 4 * (11 * t + k):837 + 4 * (11 * t + k)] = struct.pack(
                '>hBB', offsets[nm], len(nm) - 4 | rng.randint(0, 4) << 3 | rng.randint(0, 3) << 6, attrs)
    assert len(textarea) <= 4094
    db[2989:2989 + len(textarea)] = textarea
    return bytes(db)

# ---- form.bin: count, then 67-byte records: index, 11 x (role, column, base row, midfield row, attack row,
# position); rows run along the pitch and columns across it, in 32-pixel cells from the centre (own goal at -x)
FORMS = [(4, 4, 2), (4, 3, 3), (3, 5, 2), (5, 3, 2), (4, 5, 1), (3, 4, 3)]
ROWS_BY_ROLE = {1: (-12, -9, -5), 2: (-6, -2, 3), 3: (-2, 4, 10)}

def formations():
    out = bytearray([len(FORMS)])
    for n, form in enumerate(FORMS):
        rec = bytearray([n]) + struct.pack('6b', 0, 0, -15, -15, -14, 0)
        for role, count in enumerate(form, 1):
            for i in range(count):
                col = round((i - (count - 1) / 2) * min(7, 16 / max(count - 1, 1)))
                rec += struct.pack('6b', role, col, *ROWS_BY_ROLE[role], role)
        out += rec
    return bytes(out)

# ---- s.bin: 11 small format-0 MIDI songs; 7 is the title tune, 10 the key click
def midi(notes, program=0, step=96):
    def vlq(n):
        b = [n & 127]
        while n > 127:
            n >>= 7
            b.insert(0, n & 127 | 128)
        return bytes(b)
    body = bytearray(b'\x00\xff\x51\x03\x07\xa1\x20\x00\xc0' + bytes([program]))
    for note in notes:
        body += b'\x00\x90' + bytes([note, 90]) + vlq(step) + b'\x80' + bytes([note, 0])
    body += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(body)) + bytes(body)

SONGS = [midi([60, 64, 67, 72]), midi([72, 67, 64, 60]), midi([67, 72, 76, 79, 84], 56), midi([60, 60, 55], 56),
         midi([64, 62, 60], 0, 144), midi([72, 76, 79], 0, 48), midi([79, 84], 73),
         midi([67, 67, 69, 67, 72, 71, 67, 67, 69, 67, 74, 72, 67, 79, 76, 72, 71, 69], 0, 72),
         midi([60, 67], 56), midi([48, 43, 36], 0, 144), midi([84], 115, 12)]

def songs():
    offs = [0]
    for s in SONGS:
        offs.append(offs[-1] + len(s))
    return struct.pack('<%dI' % (len(offs) + 1), len(offs), *offs) + b''.join(SONGS)

# ---- o.bin
def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def obin(cells):
    out = bytearray(struct.pack('>H', 0))
    out += struct.pack('>H', len(STRINGS)) + bytes(4 * len(STRINGS)) + b''.join(utf(s) for s in STRINGS)
    out += struct.pack('>Hi6H', 1, 12 + len(cells), 0, 0, COLS, ROWS, 16, 16) + cells
    sys.path.insert(0, HERE)
    try:
        from actors import actor_sections
        sections = actor_sections()
        out += sections if isinstance(sections, bytes) else b''.join(sections)
    except ImportError:
        out += struct.pack('>HH', 0, 0)   # placeholder: no actors, no banks
    return bytes(out)

def main():
    for i in BIG_FONT_STRINGS + [t[0].upper() for t in TEAMS]:
        s = STRINGS[i] if isinstance(i, int) else i
        assert all(c in BIG_CHARS + ' ' for c in s.upper()) and measure(s, 0) <= 196, s
    for i, s in enumerate(STRINGS):   # the small font's characters, except in system-font strings
        assert i in (137, 178, 183, 184, 198) or all(c in SMALL_CHARS + ' ^' for c in s.upper()), s
    cells, sheets = pitch_map()
    sp = sprites(sheets)
    offs = [0]
    for s in sp:
        offs.append(offs[-1] + len(s))
    gfx = struct.pack('<%dI' % (len(offs) + 1), len(offs), *offs) + b''.join(sp)
    assert len(gfx) <= 20000, len(gfx)
    files = {'logo.png': logo(), 'o.bin': obin(cells), 'gfx.bin': gfx, STRINGS[206][1:]: big_font(),
             STRINGS[208][1:]: title(), 'db.bin': database(len(FORMS)), 'form.bin': formations(), 's.bin': songs()}
    os.makedirs(OUT, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-9s %6d bytes' % (name, len(data)))

if __name__ == '__main__':
    main()
