"""The actor and sprite-bank sections of o.bin, as Actor.load and SpriteBank.load read them.

Placeholder art: flat colours. Players are 11x20 palette-indexed figures recoloured per kit, the
ball 4x4 with its shadow, the goals drawn from their projected posts and nets, HUD icons small.
"""
import struct

GOAL, POST, NET, BAR = 135168, 9728, 8192, 6656


def project(x, y, z):
    # GameScreen.projectPoint
    return (1159 + (((y * 310) >> 8) + ((x * 325) >> 8) >> 8),
            392 + (((y * 103) >> 8) + ((x * -108) >> 8) - z >> 8))


def grid(rows):
    """Rows of characters to a frame: '.' clear, digits and a-f palette indices."""
    return [[0 if c == '.' else int(c, 16) for c in r] for r in rows]


def frame(px, ox, oy):
    return (px, ox, oy)


# --- players: 0 clear, 1 shirt, 2 shorts, 3 socks, 4 skin, 5 hair, 6 boots, 7 stripes
HEAD = ["...5555....", "..555555...", "..544445...", "..444444...", "...4444...."]


def body(arms):
    if arms == 'up':
        top = ["4.171711.4.", "4171717114.", ".11717171..", ".11717171..", "..1717171..", "..1717171..",
               "..1717171.."]
    elif arms == 'fold':
        top = ["..1717171..", ".117171711.", ".144444441.", ".144444441.", "..1717171..", "..1717171..",
               "..1717171.."]
    else:
        top = ["..1717171..", ".117171711.", "4117171711.", "41.71717.14", "4..71717..4", "...71717...",
               "...71717..."]
    return top + ["..2222222..", "..2222222..", "..222.222.."]


LEGS = {
    'stand': ["...33.33...", "...33.33...", "...33.33...", "...33.33...", "..666.666.."],
    'runA': ["..33...33..", ".33.....33.", ".33.....33.", "33......33.", "66.......66"],
    'runB': ["...33.33...", "...33.33...", "...3333....", "....333....", "....666...."],
    'kick': ["...33..333.", "...33...333", "...33....33", "...33.....6", "..666......"],
}


def figure(arms='down', legs='stand'):
    return grid(HEAD + body(arms) + LEGS[legs])


def lying(px, turn):
    # the figure on the ground, head left (turn 0) or right (1)
    h, w = len(px), len(px[0])
    rows = [[px[r][c] for r in (range(h) if turn else range(h - 1, -1, -1))] for c in range(w)]
    return frame(rows, h // 2, w - 1)


def player_bank():
    frames = [frame(figure(), 5, 19), frame(figure(legs='runA'), 5, 19), frame(figure(legs='runB'), 5, 19),
              frame(figure(legs='kick'), 5, 19), lying(figure(legs='kick'), 0), lying(figure(), 1),
              frame(figure('up'), 5, 19), None, frame(figure('up', 'runA'), 5, 23), frame(figure('fold'), 5, 19)]
    dive = lying(figure('up'), 0)
    frames[7] = (dive[0], dive[1], dive[2] + 6)
    anims = {}
    for d in range(8):
        anims[d] = (1, [(0, 8)])
        anims[8 + d] = (1, [(1, 3), (0, 2), (2, 3), (0, 2)])
        anims[16 + d] = (0, [(3, 5), (0, 3)])
        anims[24 + d] = (0, [(4, 14)])
    anims.update({32: (0, [(5, 20)]), 33: (0, [(7, 12), (5, 8)]), 34: (0, [(8, 8), (0, 2)]),
                  35: (0, [(6, 10), (0, 2)]), 36: (1, [(6, 5), (8, 5)]), 37: (1, [(9, 8)]),
                  44: (1, [(1, 4), (0, 3), (2, 4), (0, 3)]), 46: (1, [(0, 10), (9, 10)]),
                  111: (1, [(1, 2), (2, 2)]), 117: (1, [(0, 12)]), 118: (1, [(0, 8), (9, 8)]),
                  129: (1, [(8, 5), (0, 5)]), 130: (1, [(3, 5), (0, 5)]), 131: (1, [(6, 6), (0, 6)]),
                  132: (1, [(0, 10)]), 154: (0, [(3, 6), (0, 4)]), 155: (0, [(8, 6), (0, 4)]),
                  156: (0, [(6, 5), (0, 5), (6, 5), (0, 5)]), 157: (0, [(4, 12), (0, 4)]),
                  158: (0, [(9, 8), (6, 8), (0, 4)]), 160: (0, [(6, 8), (8, 8), (6, 8), (0, 4)]),
                  161: (1, [(9, 12)])})
    base = [0x0000, 0xfe22, 0xffff, 0xfe22, 0xffdb, 0xf742, 0xf111, 0xfe22]
    # predefined variants: home, away, keeper, and the two kits of the scenes' closing phase
    kits = [base, [0, 0xf33e, 0xffff, 0xf33e] + base[4:7] + [0xf33e],
            [0, 0xf2b3, 0xf222, 0xf2b3] + base[4:7] + [0xf2b3],
            [0, 0xfee2, 0xf33e, 0xfee2] + base[4:7] + [0xfee2],
            [0, 0xffff, 0xf222, 0xf222] + base[4:7] + [0xf222]]
    return 1, base, frames, anims, kits


# --- ball: 0 clear, 1 white, 2 black, 3 shadow
def ball_bank():
    shadow = frame(grid(["33333", ".333."]), 2, 0)
    spots = ["2111", "1211", "1121", "1112"]
    frames = [shadow] + [frame(grid([".11.", s, s[::-1], ".11."]), 1, 3) for s in spots]
    return 0, [0, 0xffff, 0xf222, 0x7000], frames, {0: (1, [(1, 1), (2, 1), (3, 1), (4, 1)])}, []


# --- goals and corner flag: 0 clear, 1 posts, 2 net, 3 flag pole, 4 flag, 5 flag shade
def line(px, a, b, c, thick=1):
    (x0, y0), (x1, y1) = a, b
    n = max(abs(x1 - x0), abs(y1 - y0), 1)
    for i in range(n + 1):
        x, y = x0 + (x1 - x0) * i // n, y0 + (y1 - y0) * i // n
        for dx in range(thick):
            px[y][x + dx] = c


def goal(s):
    pts = {(dx, dy, z): project(s * (GOAL + dx), dy, z) for dx in (0, NET) for dy in (-POST, POST) for z in (0, BAR)}
    fx, fy = project(s * GOAL, 0, 0)
    x0 = min(p[0] for p in pts.values()) - 1
    y0 = min(p[1] for p in pts.values()) - 1
    w = max(p[0] for p in pts.values()) - x0 + 3
    h = max(p[1] for p in pts.values()) - y0 + 2
    px = [[0] * w for _ in range(h)]
    P = {k: (v[0] - x0, v[1] - y0) for k, v in pts.items()}
    # the net: back, sides and roof edges, with a few strands
    for k in range(0, NET + 1, NET // 4):
        line(px, (project(s * (GOAL + k), -POST, BAR)[0] - x0, project(s * (GOAL + k), -POST, BAR)[1] - y0),
             (project(s * (GOAL + k), POST, BAR)[0] - x0, project(s * (GOAL + k), POST, BAR)[1] - y0), 2)
    for k in range(-POST, POST + 1, POST // 3):
        a, b = project(s * (GOAL + NET), k, 0), project(s * (GOAL + NET), k, BAR)
        line(px, (a[0] - x0, a[1] - y0), (b[0] - x0, b[1] - y0), 2)
    for dy in (-POST, POST):
        line(px, P[(NET, dy, 0)], P[(NET, dy, BAR)], 2)
        line(px, P[(0, dy, 0)], P[(NET, dy, 0)], 2)
        line(px, P[(0, dy, BAR)], P[(NET, dy, BAR)], 2)
    line(px, P[(NET, -POST, 0)], P[(NET, POST, 0)], 2)
    # posts and bar in front
    for dy in (-POST, POST):
        line(px, P[(0, dy, 0)], P[(0, dy, BAR)], 1, 2)
    line(px, P[(0, -POST, BAR)], P[(0, POST, BAR)], 1, 2)
    return frame(px, fx - x0, fy - y0)


def goal_bank():
    flag = ["3444.", "3444.", "3444.", "3...."] + ["3...."] * 10
    wave = ["3.44.", "3444.", "34..", "3...."] + ["3...."] * 10
    frames = [goal(-1), goal(1), frame(grid(flag), 0, 13), frame(grid([r.ljust(5, '.') for r in wave]), 0, 13)]
    return 0, [0, 0xffff, 0xbddd, 0xfccc, 0xfe31, 0xfc20], frames, \
        {0: (1, [(0, 50)]), 1: (1, [(1, 50)]), 2: (1, [(2, 8), (3, 8)])}, []


# --- HUD: 0 clear, 1 white, 2 black, 3 yellow, 4 red, 5 green, 6 blue, 7 grey, 8 panel
def hud_bank():
    up = ["...1...", "..111..", ".11111.", "1111111"]
    cell = lambda rows: frame(grid(rows), 5, 5)
    x = ["4........4", ".4......4.", "..4....4..", "...4..4...", "....44....", "....44....",
         "...4..4...", "..4....4..", ".4......4.", "4........4"]
    o = ["...5555...", "..555555..", ".55555555.", "5555555555", "5555555555", "5555555555",
         "5555555555", ".55555555.", "..555555..", "...5555..."]
    frames = [frame(grid(["..333..", "3.....3", "..333.."]), 3, 1),
              frame(grid(["33333", ".333.", "..3.."]), 2, 25), frame(grid(["66666", ".666.", "..6.."]), 2, 25),
              frame(grid([".1.", "111", ".1."]), 1, 1), frame(grid(["."]), 0, 0),
              frame(grid(up), 3, 3), frame(grid(["1...", "11..", "111.", "1111", "111.", "11..", "1..."]), 0, 3),
              frame(grid(["333"] * 3), 1, 3), frame(grid(["444"] * 3), 1, 3), frame(grid(["111"] * 3), 1, 3),
              cell(x), cell(o), frame(grid([r.replace('1', '3') for r in up[::-1]]), 3, 3),
              frame(grid([r.replace('1', '3') for r in up]), 3, 0),
              frame(grid(["3" * 129] + ["3" + "8" * 128] * 12 + ["3" * 129]), 0, 0)]
    anims = {10: (1, [(0, 4)]), 11: (1, [(1, 4)]), 12: (1, [(2, 4)]), 13: (1, [(3, 2), (4, 20)]),
             23: (1, [(3, 2), (4, 13)]), 24: (1, [(3, 2), (4, 29)]), 14: (1, [(5, 4)]), 15: (1, [(6, 4)]),
             16: (1, [(7, 3), (8, 3)]), 17: (1, [(9, 4)]), 18: (1, [(10, 4)]), 19: (1, [(11, 4)]),
             20: (1, [(12, 4)]), 21: (1, [(13, 4)]), 22: (0, [(14, 40)])}
    return 0, [0, 0xffff, 0xf000, 0xfee2, 0xfe22, 0xf2c3, 0xf33e, 0xf888, 0xc123], frames, anims, []


def bank(kit, palette, frames, anims, kits):
    b = struct.pack('>BB', kit, len(palette)) + b''.join(struct.pack('>H', c) for c in palette)
    b += struct.pack('>H', len(frames))
    for px, ox, oy in frames:
        b += struct.pack('>BBBB', len(px[0]), len(px), ox, oy) + bytes(v for r in px for v in r)
    b += struct.pack('>H', len(anims))
    for i, (loop, steps) in sorted(anims.items()):
        b += struct.pack('>BBB', i, len(steps), loop) + bytes(v for st in steps for v in st)
    if kit:
        b += bytes([len(kits)]) + b''.join(struct.pack('>H', c) for k in kits for c in k)
    return b


# type, renderMode, control, bank, name, variant, animation, frame, flags, world x, y, screen x, y
def actor(type, bank, name=0, anim=0, frame=0, variant=0, mode=3, wx=0, wy=0, sx=0, sy=0):
    return struct.pack('>9BiihH', type, mode, 1, bank, name, variant, anim, frame, 0, wx, wy, sx, sy)


def actor_sections():
    acts = [actor(0, 1 if i % 11 == 0 else 0, variant=2 if i % 11 == 0 else i // 11, anim=4, mode=0)
            for i in range(22)]
    acts += [actor(2, 2, 1, 0, 1, mode=0), actor(3, 3, 0, 0, 0, mode=0, wx=-GOAL), actor(3, 3, 0, 1, 1, mode=0, wx=GOAL),
             actor(1, 3, 2, 2, 2, mode=0, sx=80, sy=480), actor(4, 4, 3, 10, 0), actor(4, 4, 4, 14, 5),
             actor(1, 4, 5, 13, 4, sx=1120, sy=20), actor(1, 4, 6, 23, 4, sx=1160, sy=14),
             actor(1, 4, 7, 24, 4, sx=1200, sy=20), actor(4, 4, 8, 22, 14), actor(4, 4, 9, 16, 7),
             actor(4, 4, 10, 17, 9), actor(4, 4, 11, 11, 1), actor(4, 4, 12, 12, 2), actor(4, 0, 13, 46, 0)]
    out = struct.pack('>H', 0) + bytes([len(acts)]) + b''.join(acts)
    banks = [bank(*player_bank()), bank(*player_bank()), bank(*ball_bank()), bank(*goal_bank()), bank(*hud_bank())]
    out += struct.pack('>H', len(banks))
    for b in banks:
        out += struct.pack('>H', len(b)) + b
    return out


if __name__ == '__main__':
    print(len(actor_sections()))
