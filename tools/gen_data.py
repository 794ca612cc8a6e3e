#!/usr/bin/env python3
"""Writes the game's data and placeholder art into src/main/res/raw/.

Run from anywhere:  python3 tools/gen_data.py
Needs Python 3 (standard library only), sox, ImageMagick convert and the DejaVu fonts.

Files written:
  atlases  tile sets "font" (no frames), "image" (image ids 0..23) and "sprite" (TileSet.loadAll)
  fonts    three SystemFonts (TextFont.loadFonts)
  sprites  the sprite table (mojo.Sprite.loadSprites)
  game     the object table (game.ObjectFactory.load): screens, two levels, hero, sounds, curves
  image0.png, sprite0.png                        pages of the "image" and "sprite" tile sets
  splash1.png, splash2.png, background.png, card0.png   pictures named in mojo.util.Resources
  music_title.wav, music_boot.wav, sfx_click/shot/boom/pickup/beep.wav   generated with sox

This file is the one source of truth: change a wave, a price or a text below and run it again.
Every binary file is read back with the layouts in SCHEMA (each mirrors a readFrom in the Java
code, field by field) and checked: counts, types of referenced entries, exact length.
All sizes assume a 480x320 screen. Fixed point: FX = 1.0 in 16.16.
"""
import math, os, random, struct, subprocess

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RAW = os.path.join(ROOT, 'src', 'main', 'res', 'raw')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
FX = 65536

# ---------------------------------------------------------------- art

# Image ids 0..23 (frames of tile set "image"): name, w, h, colour, shape, text.
# Images drawn tinted by the code (1, 15, 16, 17, 18, 21) are grey or white so the tint shows.
IMAGES = [
    ('danger_bar', 120, 16, '#d01818', 'rect', ''),         # 0 drawn 2x, "DANGER" drawn over it
    ('briefing', 205, 130, '#808080', 'round', ''),         # 1 drawn 2x, tinted per speaker
    ('unused2', 4, 4, '#808080', 'rect', ''),               # 2
    ('unused3', 4, 4, '#808080', 'rect', ''),               # 3
    ('end', 200, 80, '#2050c0', 'round', 'GAME OVER'),      # 4 end picture
    ('norton', 64, 64, '#00d2ff', 'circle', ''),            # 5 portrait, speaker 2
    ('megabrain', 64, 64, '#bc00de', 'circle', ''),         # 6 portrait, speaker 3
    ('blaster', 64, 64, '#30e040', 'circle', ''),           # 7 portrait, speaker 0
    ('creep', 64, 64, '#ff3300', 'circle', ''),             # 8 portrait, speaker 1
    ('life', 14, 14, '#30e040', 'up', ''),                  # 9 life icon (hero colour)
    ('back', 72, 32, '#e0e0e0', 'round', 'Back'),           # 10 carousel button
    ('more', 72, 32, '#e0e0e0', 'round', 'More'),           # 11 title button -> carousel
    ('open', 72, 32, '#e0e0e0', 'round', 'Open'),           # 12 carousel button
    ('menu_bg', 32, 32, '#101838', 'rect', ''),             # 13 menu background, stretched
    ('spinner', 24, 24, '#ffffff', 'pie', ''),              # 14 rotated while connecting
    ('shop_footer', 240, 23, '#404040', 'rect', ''),        # 15 drawn 2x, tinted
    ('shop_button', 80, 36, '#f0f0f0', 'round', ''),        # 16 ESC and BUY: the code writes the word
    ('shop_row', 240, 16, '#e8e8e8', 'rect', ''),           # 17 selected row, drawn 2x, tinted
    ('shop_header', 240, 23, '#404040', 'rect', ''),        # 18 drawn 2x, tinted
    ('toggle_off', 56, 28, '#a03030', 'round', 'OFF'),      # 19
    ('toggle_on', 56, 28, '#30b040', 'round', 'ON'),        # 20
    ('slider', 16, 12, '#40d0ff', 'rect', ''),              # 21 one of 10 slider segments; the code tints a grey copy
    ('minus', 28, 28, '#e0e0e0', 'round', '-'),             # 22 left of a slider: minimum
    ('plus', 28, 28, '#e0e0e0', 'round', '+'),              # 23 right of a slider: maximum
]

# Tiles of tile set "sprite", all on page 0. Hero green, enemies red, boss purple, hero shots
# cyan, enemy shots magenta, pickups gold with a letter, effects orange/yellow/white.
ICONS = [('cash', '$'), ('life', 'L'), ('blaster', 'B'), ('spread', 'S'), ('speed', '>'),
         ('bomb', 'X'), ('freeze', 'F'), ('wingman', 'W'), ('reload', 'R')]
TILES = [
    ('hero', 24, 24, '#30e040', 'up', ''),
    ('boom1', 24, 24, '#ff9020', 'circle', ''),
    ('boom2', 16, 16, '#ffe040', 'circle', ''),
    ('lock', 20, 20, '#707070', 'round', '?'),
    ('shot', 4, 12, '#60e0ff', 'rect', ''),
    ('alien', 24, 18, '#e02020', 'round', ''),
    ('alien_fire', 24, 18, '#ff70a0', 'round', ''),
    ('alien_shot', 6, 8, '#ff40ff', 'circle', ''),
    ('boss', 40, 30, '#a040ff', 'circle', ''),
    ('spark', 8, 8, '#ffffff', 'circle', ''),
    ('rock', 20, 20, '#d0d0d0', 'circle', ''),
    ('rock_bit', 12, 12, '#d0d0d0', 'diamond', ''),
    *[(f'icon_{n}', 18, 18, '#ffd020', 'round', t) for n, t in ICONS],   # pickups and shop rows
    ('wreck', 24, 18, '#505050', 'round', ''),
    ('star', 8, 8, '#ffffff', 'circle', ''),
    ('flame1', 8, 12, '#ff8000', 'down', ''),
    ('flame2', 10, 16, '#ffd000', 'down', ''),
    ('wingman', 16, 16, '#90ff90', 'up', ''),
    ('blank', 2, 2, 'none', 'blank', ''),
    ('diver', 20, 16, '#ff5020', 'diamond', ''),
    ('homing', 6, 12, '#c0f0ff', 'diamond', ''),
    ('filler', 4, 4, '#808080', 'rect', ''),
]
TILE = {t[0]: i for i, t in enumerate(TILES)}


def pack(items, width, pad=2):
    """Shelf packing, tallest first: returns [(x, y)] per item and the page height (a power of 2)."""
    x = y = row = 0
    out = [None] * len(items)
    for i in sorted(range(len(items)), key=lambda i: -items[i][2]):
        _, w, h, *_ = items[i]
        if x + w > width:
            x, y, row = 0, y + row + pad, 0
        out[i] = (x, y)
        x, row = x + w + pad, max(row, h)
    height = 1
    while height < y + row:
        height *= 2
    return out, height


def shape_args(x, y, w, h, colour, shape):
    r, b, cx, cy = x + w - 1, y + h - 1, x + (w - 1) / 2, y + (h - 1) / 2
    prim = {
        'rect': f'rectangle {x},{y} {r},{b}',
        'round': f'roundrectangle {x},{y} {r},{b} {min(w, h) // 4},{min(w, h) // 4}',
        'circle': f'ellipse {cx},{cy} {(w - 1) / 2},{(h - 1) / 2} 0,360',
        'up': f'polygon {cx},{y} {r},{b} {x},{b}',
        'down': f'polygon {x},{y} {r},{y} {cx},{b}',
        'diamond': f'polygon {cx},{y} {r},{cy} {cx},{b} {x},{cy}',
        # three quarters of a disc: its turn shows at a glance
        'pie': 'polygon ' + ' '.join(f'{cx + (w - 1) / 2 * math.cos(math.radians(a)):.1f},'
                                     f'{cy - (h - 1) / 2 * math.sin(math.radians(a)):.1f}'
                                     for a in range(45, 316, 15)) + f' {cx},{cy}',
    }.get(shape)
    return ['-fill', colour, '-draw', prim] if prim else []


def convert(out, size, background, draws):
    subprocess.run(['convert', '-size', size, 'xc:' + background, '-font', FONT, '-gravity', 'center']
                   + draws + ['-strip', '-define', 'png:exclude-chunks=date,time',
                              'PNG32:' + os.path.join(RAW, out)], check=True)


def label(text, dx, dy, size, colour):
    """Text centred at (dx, dy) from the picture's centre."""
    return ['-fill', colour, '-pointsize', str(size), '-draw', f"text {dx:g},{dy:g} '{text}'"]


def draw_page(out, items, width):
    """One atlas page; returns the frame rects (x, y, w, h)."""
    places, height = pack(items, width)
    draws = []
    for (name, w, h, colour, shape, text), (x, y) in zip(items, places):
        draws += shape_args(x, y, w, h, colour, shape)
        if text:   # black on light colours, white on dark ones
            light = sum(int(colour[i:i + 2], 16) for i in (1, 3, 5)) > 450
            draws += label(text, x + w / 2 - width / 2, y + h / 2 - height / 2,
                           min(h * 2 // 3, 26 if w >= 100 else 18), 'black' if light else 'white')
    convert(out, f'{width}x{height}', 'none', draws)
    return [(x, y, w, h) for (_, w, h, *_), (x, y) in zip(items, places)]


def draw_pictures():
    convert('splash1.png', '480x320', '#102040', label('MINI SHOOTER', 0, 0, 40, 'white'))
    convert('splash2.png', '480x320', 'black', label('LOADING', 0, 0, 32, 'white'))
    convert('card0.png', '160x120', 'none', shape_args(0, 0, 160, 120, '#208080', 'round')
            + label('GAMES', 0, 0, 24, 'white'))
    rnd = random.Random(7)   # a few fixed stars, so the scroll shows; 256x256 wraps seamlessly
    stars = []
    for _ in range(24):
        x, y = rnd.randrange(256), rnd.randrange(256)
        stars += shape_args(x, y, 2, 2, rnd.choice(['#606880', '#a0a8c0']), 'rect')
    convert('background.png', '256x256', '#080c20', stars)


# Sounds named in mojo.util.Resources: sox synth arguments (WAV, 11025 Hz, 16-bit mono).
SOUNDS = {
    'music_title': 'synth 0.25 square 262 vol 0.2 : synth 0.25 square 330 vol 0.2 : '
                   'synth 0.25 square 392 vol 0.2 : synth 0.25 square 523 vol 0.2 : '
                   'synth 0.5 square 392 vol 0.2 : synth 0.5 square 330 vol 0.2',
    'music_boot': 'synth 2 triangle 220-110 vol 0.3 fade 0 2 0.5',
    'sfx_click': 'synth 0.03 square 1000 vol 0.3',
    'sfx_shot': 'synth 0.1 square 1400-300 vol 0.25',
    'sfx_boom': 'synth 0.35 brownnoise vol 0.8 fade 0 0.35 0.3',
    'sfx_pickup': 'synth 0.15 sine 600-1400 vol 0.4',
    'sfx_beep': 'synth 0.08 sine 880 vol 0.4',
}
SOUND_ID = {'click': 2, 'shot': 3, 'boom': 4, 'pickup': 5, 'beep': 6}   # Resources.PATHS


def make_sounds():
    for name, args in SOUNDS.items():   # -R: repeatable noise, -D: no dither
        subprocess.run(['sox', '-R', '-D', '-n', '-r', '11025', '-c', '1', '-b', '16',
                        os.path.join(RAW, name + '.wav')] + args.split(), check=True)

# ---------------------------------------------------------------- byte layouts

FMT = {'s8': '>b', 'u8': '>B', 'bool': '>?', 's16': '>h', 's32': '>i'}


def mutf8(s):
    """DataOutputStream.writeUTF, read by DataReader.readString: u16 byte length, then modified
    UTF-8, which is plain UTF-8 for text without NUL or characters above U+FFFF."""
    assert all(0 < ord(c) <= 0xFFFF for c in s)
    b = s.encode('utf-8')
    assert len(b) < 0x10000
    return struct.pack('>H', len(b)) + b


def put(buf, kind, v):
    if kind in FMT:
        buf += struct.pack(FMT[kind], v)
    elif kind == 'utf':
        buf += mutf8(v)
    else:   # 'strings', 'shorts', 'ints': s16 count, then the items
        put(buf, 's16', len(v))
        for x in v:
            put(buf, {'strings': 'utf', 'shorts': 's16', 'ints': 's32'}[kind], x)


class Reader:
    """Mirror of mojo.DataReader over the written bytes."""
    def __init__(self, data):
        self.data, self.pos = data, 0

    def get(self, kind):
        if kind in FMT:
            n = struct.calcsize(FMT[kind])
            v, = struct.unpack_from(FMT[kind], self.data, self.pos)
            self.pos += n
            return v
        if kind == 'utf':
            n = self.get('s16') & 0xFFFF
            self.pos += n
            return self.data[self.pos - n:self.pos].decode('utf-8')
        n = self.get('s16')
        return [self.get({'strings': 'utf', 'shorts': 's16', 'ints': 's32'}[kind]) for _ in range(n)]


# A schema is a list of (field, kind), in the order the Java readFrom reads them. A kind is a
# primitive of put(); a list = s16 count + that many sub-records; 'o:A|B' = s16 index of a game
# entry of type A or B (a trailing '?' allows None = -1, read with GameObject.lookup);
# 'os:A' = shorts of such indices; 'sp' = s16 sprite index; 'sps' = shorts of sprite indices;
# 'grp?' = Sequencer's optional group (s16 1 + s16 index, or s16 0).
FRAME = [('name', 'utf'), ('page', 's16'), ('x', 's16'), ('y', 's16'), ('w', 's16'), ('h', 's16')]
TILESET = [('path', 'utf'), ('unused', 'strings'), ('frames', FRAME)]          # TileSet.readFrom
SYSTEMFONT = [('size', 's8'), ('style', 's8'), ('family', 's8'), ('unused', 's8')]   # SystemFont
SPRITE = [('name', 'utf'), ('hitPoints', 's16'),                                  # mojo.Sprite
          ('images', [('x', 's16'), ('y', 's16'), ('tile', 's16'), ('ox', 's16'), ('oy', 's16'),
                      ('hull', 's16')]),
          ('hulls', [('points', 'shorts')]),
          ('anims', [('name', 'utf'), ('first', 's16'), ('last', 's16'), ('passes', 's16')])]
FXS = 'o:PoolableSprite'   # effect prototypes are PoolableSprites
SHOT = [('x', 's32'), ('y', 's32'), ('unused', 's16'), ('vx', 's32'), ('vy', 's32'), ('ax', 's32'),
        ('ay', 's32')]      # ParticleEmitter / SpriteTransform record, fx
SCHEMA = {   # game/*.java and mojo/*.java readFrom; the type id is ObjectFactory.createObject's
    'Curve': (2, [('keys', 'ints'), ('values', 'ints'), ('channels', 'u8'), ('mode', 'u8')]),
    'SystemFont': (4, SYSTEMFONT),
    'FontRegistry': (5, [('tables', [('languages', 'strings'),                      # LookupTable
                                     ('pairs', [('fontIndex', 's16'), ('fontId', 's16')])])]),
    'Projectile': (7, [('action', 'u8'), ('name', 'utf'), ('prices', 'shorts'), ('sprite', 'sp'),
                       ('kind', 's16'), ('collectFx', FXS)]),
    'ShopScreen': (8, [('items', 'os:Projectile')]),
    'Chooser': (9, [('choices', [('weight', 's16'), ('object', 'o:Projectile|DebrisSprite')])]),
    'SoundEffect': (10, [('unused', 's8'), ('soundId', 's16')]),
    'Hero': (13, [('sprite', 'sp'), ('power', 's16'), ('maxHealth', 's16'),
                  ('sets', [('marker', 'sp'),
                            ('levels', [('burst', 's16'), ('sound', 'o:SoundEffect'),   # ParticleEmitter
                                        ('interval', 's16'), ('reload', 's16'),
                                        ('missile', 'o:Missile'), ('shots', SHOT)])])]),
    'PoolableSprite': (14, [('sprite', 'sp')]),
    'Spawner': (15, [('anchorPath', 'o:Curve'),
                     ('rows', [('x', 's16'), ('y', 's16'), ('entryPath', 'o:Curve'), ('count', 's16'),
                               ('firstDelay', 's16'), ('interval', 's16'), ('template', 'o:BossSprite'),
                               ('slots', 'shorts')])]),
    'BossSprite': (16, [('sprite', 'sp'), ('colour', 's32'), ('moveInterval', 's16'),
                        ('diveChance', 's16'), ('shotTicks', 's16'), ('shotChance', 's16'),
                        ('shot', 'o:Missile'), ('score', 's16'), ('health', 's16'), ('deathFx1', FXS),
                        ('deathFx2', FXS), ('dropChance', 's16'), ('drops', 'o:Chooser'),
                        ('shotSound', 'o:SoundEffect'), ('diveSound', 'o:SoundEffect')]),
    'Missile': (17, [('type', 's8'), ('damage', 's16'), ('lifetime', 's16'), ('sprite', 'sp'),
                     ('impactFx', FXS)]),
    'Emitter': (18, [('dropChance', 's16'),
                     ('stages', [('fallSpeed', 's16'), ('length', 's16'), ('period', 's16'),
                                 ('chance', 's16'), ('chooser', 'o:Chooser')])]),
    'DebrisSprite': (19, [('sprite', 'sp'), ('tint', 's32'), ('baseSpeed', 's16'), ('health', 's16'),
                          ('score', 's16'), ('deathFx', FXS)]),
    'GameScene': (20, [('levels', 'os:Sequencer')]),
    'Sequencer': (21, [('group', 'grp?'), ('delay', 's16'), ('cooldown', 's16'), ('danger', 'bool'),
                       ('shopAfter', 'bool'),
                       ('entities', [('notify', 's8'), ('entity', 'o:Wave|Spawner|Emitter')]),
                       ('briefing', [('speaker', 's8'), ('text', 'utf')])]),
    'Group': (22, [('children', 'os:Group'), ('sprites', 'sps')]),
    'Wave': (24, [('x', 's16'), ('y', 's16'), ('enterPath', 'o:Curve'), ('loopPath', 'o:Curve'),
                  ('killsToFall', 's16'), ('wreckSprite', 'sp'), ('templates', 'os:EnemySprite'),
                  ('events', 'ints')]),
    'EnemySprite': (25, [('sprite', 'sp'), ('blend', 's8'), ('slotX', 's16'), ('slotY', 's16'),
                         ('idleAnim', 's8'), ('attackAnim', 's8'), ('deathAnim', 's8'),
                         ('headStart', 's16'), ('fireInterval', 's16'), ('fireChance', 's16'),
                         ('shot', 'o:Missile?'), ('score', 's16'), ('health', 's16'),
                         ('deathFx', FXS + '?'), ('dropChance', 's16'), ('drops', 'o:Chooser?'),
                         ('fireSound', 'o:SoundEffect?'), ('hitSound', 'o:SoundEffect?'),
                         ('shots', SHOT), ('rows', [('interval', 's16'), ('chance', 's16')])]),
    'InfoScreen': (26, [('rows', [('style', 's8'), ('text', 'utf')])]),
    'ListMenu': (28, [('startCard', 's8'),
                      ('cards', [('url', 'utf'), ('unused', 'utf'), ('imageRes', 's16'), ('caption', 'utf')])]),
}
TYPE_NAME = {tid: name for name, (tid, _) in SCHEMA.items()}


def as_dict(schema, rec):
    return rec if isinstance(rec, dict) else dict(zip([k for k, _ in schema], rec))


def resolve(schema, rec, game, sprites):
    """Record with names replaced by indices; checks each reference's type."""
    rec, out = as_dict(schema, rec), {}
    assert set(rec) == {k for k, _ in schema}, (set(rec) ^ {k for k, _ in schema})

    def ref(kind, v):
        if v is None:
            assert kind.endswith('?'), kind
            return -1
        index, type_name = game[v]
        assert type_name in kind[kind.index(':') + 1:].rstrip('?').split('|'), (v, type_name, kind)
        return index

    for key, kind in schema:
        v = rec[key]
        if isinstance(kind, list):
            v = [resolve(kind, r, game, sprites) for r in v]
        elif kind.startswith('o:') or kind == 'grp?':
            v = ref(kind if kind != 'grp?' else 'o:Group?', v)
        elif kind.startswith('os:'):
            v = [ref(kind, x) for x in v]
        elif kind == 'sp':
            v = sprites[v]
        elif kind == 'sps':
            v = [sprites[x] for x in v]
        elif kind == 's32':    # ARGB colours above 0x7FFFFFFF are negative ints in Java
            v = (v + 2 ** 31) % 2 ** 32 - 2 ** 31
        out[key] = v
    return out


def base(kind):
    return 's16' if kind in ('sp', 'grp?') or kind.startswith('o:') else \
           'shorts' if kind == 'sps' or kind.startswith('os:') else kind


def write_rec(buf, schema, rec):
    for key, kind in schema:
        v = rec[key]
        if isinstance(kind, list):
            put(buf, 's16', len(v))
            for r in v:
                write_rec(buf, kind, r)
        elif kind == 'grp?':   # Sequencer.readFrom: a group id follows only a positive short
            put(buf, 's16', int(v >= 0))
            if v >= 0:
                put(buf, 's16', v)
        else:
            put(buf, base(kind), v)


def read_rec(rd, schema):
    out = {}
    for key, kind in schema:
        if isinstance(kind, list):
            out[key] = [read_rec(rd, kind) for _ in range(rd.get('s16'))]
        elif kind == 'grp?':   # the condition reads first: a group id follows a positive short
            out[key] = rd.get('s16') if rd.get('s16') > 0 else -1
        else:
            out[key] = rd.get(base(kind))
    return out


def table_bytes(entries):
    """The shared file frame: s16 count, count x s16 type id, then the records in order."""
    buf = bytearray()
    put(buf, 's16', len(entries))
    for tid, _, _ in entries:
        put(buf, 's16', tid)
    for _, schema, rec in entries:
        write_rec(buf, schema, rec)
    return bytes(buf)


def read_table(data, schema_of):
    rd = Reader(data)
    tids = [rd.get('s16') for _ in range(rd.get('s16'))]
    recs = [read_rec(rd, schema_of(t)) for t in tids]
    assert rd.pos == len(data), 'trailing bytes'
    return tids, recs


def place(named, fixed, size):
    """Table of `size` slots: fixed names at their index, the rest in free slots in order, None
    in the slots left over (fillers)."""
    table = [None] * size
    for name, i in fixed.items():
        assert table[i] is None
        table[i] = name
    free = (i for i in range(size) if table[i] is None)
    for name in named:
        if name not in fixed:
            table[next(free)] = name
    return table

# ---------------------------------------------------------------- sprites (mojo.Sprite table)

def img(tile, hull=False, dx=0, dy=0):
    """An image of a tile centred on the sprite origin, moved by (dx, dy); hull = its box less 1 px."""
    _, w, h, *_ = TILES[TILE[tile]]
    return tile, hull, -(w // 2) + dx, -(h // 2) + dy


LOOP = [('loop', 0, 0, 0)]   # anim (first image, last image, passes); passes 0 = forever
SPRITES = [
    ('hero', [img('hero', True, dy=-12), img('boom1', dy=-12), img('boom2', dy=-12)],   # origin at
     [('idle', 0, 0, 0), ('left', 0, 0, 0), ('right', 0, 0, 0), ('death', 1, 2, 10)]),  # bottom centre
    ('lock', [img('lock')], LOOP),                                 # marker of an unowned weapon set
    ('shot', [img('shot', True)], LOOP),
    ('alien', [img('alien', True), img('alien_fire', True), img('blank')],
     [('idle', 0, 0, 0), ('attack', 1, 1, 6), ('dead', 2, 2, 1)]),
    ('alien_shot', [img('alien_shot', True)], LOOP),
    ('boss', [img('boss', True)], LOOP),
    ('explosion', [img('boom1'), img('boom2')], [('once', 0, 1, 6)]),
    ('spark', [img('spark')], [('once', 0, 0, 8)]),
    ('rock', [img('rock', True), img('rock_bit')], [('fall', 0, 0, 0), ('break', 1, 1, 10)]),
    *[(f'icon_{n}', [img(f'icon_{n}', True)], LOOP) for n, _ in ICONS],
    ('wreck', [img('wreck')], LOOP),                               # a wave falling off the screen
    ('diver', [img('diver', True)], LOOP),
    ('homing', [img('homing', True)], LOOP),
    ('star', [img('star')], LOOP),                                 # menu star field brush
    ('flyout', [img('flame1', dy=6), img('flame2', dy=8)],   # hero leaving: flame below it
     [('rise', 0, 0, 0), ('burst', 0, 1, 8), ('away', 1, 1, 0)]),
    ('wingman', [img('wingman', True)], LOOP),
]
SPRITE_FIXED = {'lock': 1, 'star': 27, 'flyout': 35, 'wingman': 36}   # indices the code uses
SPRITE_COUNT = 37   # index 31 stays a filler: a Missile with sprite 31 never detonates
FILLER_SPRITE = ('filler', [img('filler')], LOOP)


def sprite_record(name, images, anims):
    hulls, recs = [], []
    for tile, hull, x, y in images:
        _, w, h, *_ = TILES[TILE[tile]]
        if hull:
            hulls.append(([x + 1, y + 1, x + w - 1, y + 1, x + w - 1, y + h - 1, x + 1, y + h - 1],))
        recs.append((x, y, TILE[tile], 0, 0, len(hulls) - 1 if hull else -1))
    assert images and anims and all(0 <= a <= b < len(images) for _, a, b, _ in anims), name
    return (name, sum(len(p) for p, in hulls) // 2, recs, hulls, anims)

# ---------------------------------------------------------------- fonts

FONTS = [(16, 0, 1, 0), (20, 1, 1, 0), (28, 1, 1, 0)]   # SystemFont size, style (1 bold), family (1 sans)
# FontRegistry: font id the code asks for -> index in FONTS (TextFont.getFont(1) is the score).
FONT_IDS = {1: 0, 2: 1, 3: 1, 5: 0, 6: 0, 7: 0, 8: 2, 9: 1, 10: 1, 11: 0, 12: 0, 13: 1, 14: 1}

# ---------------------------------------------------------------- game objects

OBJECTS = []   # (name, type, fields)


def obj(_name, _type, **fields):
    OBJECTS.append((_name, _type, fields))


def curve(_name, keys, points, mode=4, scale=FX):
    """points: one tuple of channel values per key, in px (or 1.0 for scales); mode 0 linear,
    1 spherical, 2 Catmull-Rom, 3 step, 4 cosine."""
    obj(_name, 'Curve', keys=keys, values=[round(v * scale) for p in points for v in p],
        channels=len(points[0]), mode=mode)


def shot(x, y, vx, vy, ax=0, ay=0):
    """Muzzle offset px, speed px/tick: a ParticleEmitter / SpriteTransform record."""
    return x * FX, y * FX, 0, round(vx * FX), round(vy * FX), ax, ay


obj('about', 'InfoScreen', rows=[
    (2, 'MINI SHOOTER'),
    (0, 'Shoot everything that moves.|Catch what falls, buy upgrades between levels.'),
    (1, 'http://example.com')])
obj('fonts', 'FontRegistry', tables=[([], [(i, fid) for fid, i in FONT_IDS.items()])])
obj('more_games', 'ListMenu', startCard=0, cards=[
    ('http://example.com', '', 42, 'MORE GAMES|coming soon'),
    ('http://example.org', '', 42, 'THANK YOU|for playing')])

# One-shot effects (anim 0 plays once).
obj('sparkle', 'PoolableSprite', sprite='spark')
obj('explosion', 'PoolableSprite', sprite='explosion')
obj('spark', 'PoolableSprite', sprite='spark')

# Pickups and shop items: action = Hero.applyAction id; prices [buy, upgrade to 1, to 2, ...].
for _n, _a, _text, _prices, _icon in [
        ('cash25', 4, 'CASH +25', [], 'icon_cash'),            # dropped by rocks (index 6)
        ('cash50', 5, 'CASH +50', [], 'icon_cash'),
        ('cash100', 6, 'CASH +100', [], 'icon_cash'),
        ('reload', 1, 'RELOAD', [], 'icon_reload'),
        ('speed', 2, 'SPEED', [100], 'icon_speed'),
        ('wingman', 3, 'WINGMAN', [200], 'icon_wingman'),
        ('life', 7, 'EXTRA LIFE', [250], 'icon_life'),
        ('bomb', 8, 'SMART BOMB', [], 'icon_bomb'),
        ('freeze', 9, 'FREEZE', [], 'icon_freeze'),
        ('blaster', 10, 'BLASTER', [0, 150, 250], 'icon_blaster'),   # weapon set 0, owned at start
        ('spread', 11, 'SPREAD', [200, 300], 'icon_spread')]:        # weapon set 1
    obj(_n, 'Projectile', action=_a, name=_text, prices=_prices, sprite=_icon, kind=0, collectFx='sparkle')
obj('shop', 'ShopScreen', items=['blaster', 'spread', 'speed', 'wingman', 'life'])
obj('alien_drops', 'Chooser', choices=[(3, 'cash50'), (1, 'life'), (1, 'speed'), (1, 'reload')])
obj('boss_drops', 'Chooser', choices=[(2, 'cash100'), (1, 'blaster'), (1, 'bomb'), (1, 'freeze'),
                                      (1, 'wingman')])

# Shots: type 0 straight, 1 homing; damage; lifetime ticks (0 = none).
obj('hero_shot', 'Missile', type=0, damage=10, lifetime=0, sprite='shot', impactFx='spark')
obj('homing_shot', 'Missile', type=1, damage=10, lifetime=60, sprite='homing', impactFx='spark')
obj('enemy_shot', 'Missile', type=0, damage=10, lifetime=0, sprite='alien_shot', impactFx='spark')
obj('boss_shot', 'Missile', type=0, damage=15, lifetime=0, sprite='alien_shot', impactFx='explosion')

# The hero: two weapon sets; a level = (burst, sound, interval, reload, missile, shots).
HOMING = (5 << 16, 3 << 16 | 0x1000)   # first search after 5 ticks, retarget every 3, turn pi/16
obj('hero', 'Hero', sprite='hero', power=3, maxHealth=100, sets=[
    ('icon_blaster', [
        (1000, 'sfx_hero_shot', 8, 0, 'hero_shot', [shot(0, -24, 0, -8)]),
        (1000, 'sfx_hero_shot', 8, 0, 'hero_shot', [shot(-6, -20, 0, -8), shot(6, -20, 0, -8)]),
        (1000, 'sfx_hero_shot', 7, 0, 'hero_shot', [shot(-8, -20, 0, -8), shot(0, -24, 0, -8),
                                                    shot(8, -20, 0, -8)])]),
    ('icon_spread', [
        (12, 'sfx_hero_shot', 12, 24, 'hero_shot', [shot(-6, -20, -2, -7), shot(0, -24, 0, -7),
                                                    shot(6, -20, 2, -7)]),
        (1000, 'sfx_hero_shot', 12, 0, 'homing_shot', [shot(-6, -20, -2, -7, *HOMING),
                                                       shot(0, -24, 0, -7, *HOMING),
                                                       shot(6, -20, 2, -7, *HOMING)])])])

# Level 1: a wave of three aliens, a big static boss and falling rocks; then the shop.
for _n, _x in [('alien_l', -48), ('alien_c', 0), ('alien_r', 48)]:
    obj(_n, 'EnemySprite', sprite='alien', blend=0, slotX=_x, slotY=0, idleAnim=0, attackAnim=1,
        deathAnim=2, headStart=30, fireInterval=60, fireChance=50, shot='enemy_shot', score=100,
        health=20, deathFx='explosion', dropChance=40, drops='alien_drops',
        fireSound='sfx_enemy_shot', hitSound='sfx_enemy_shot', shots=[shot(0, 10, 0, 3)],
        rows=[(60, 50), (30, 70)])          # fire tables (interval, chance %) picked by wave events
obj('wave1', 'Wave', x=240, y=-40, enterPath='c_wave_enter', loopPath='c_wave_loop', killsToFall=3,
    wreckSprite='wreck', templates=['alien_l', 'alien_c', 'alien_r'],
    events=[0, 0, 2000, 1])                 # (loop time, fire table) pairs
obj('boss', 'BossSprite', sprite='boss', colour=0xFFC060FF, moveInterval=0, diveChance=0,
    shotTicks=50, shotChance=60, shot='boss_shot', score=1000, health=100, deathFx1='explosion',
    deathFx2='spark', dropChance=100, drops='boss_drops', shotSound='sfx_boss_shot',
    diveSound='sfx_dive')                   # moveInterval 0: static, drawn 2x, wanders, aims
obj('boss_spawner', 'Spawner', anchorPath='c_boss_anchor',
    rows=[(240, -60, 'c_boss_entry', 1, 0, 1, 'boss', [])])   # x, y, entry, count, delay, interval
obj('rocks', 'Emitter', dropChance=30, stages=[(2, 240, 40, 50, 'rock_choice'),   # speed px/tick,
                                               (3, 600, 30, 60, 'rock_choice')])  # ticks, period, %
obj('rock_choice', 'Chooser', choices=[(2, 'rock'), (1, 'crystal')])
obj('rock', 'DebrisSprite', sprite='rock', tint=0xFFB08060, baseSpeed=100, health=20, score=25,
    deathFx='explosion')
obj('crystal', 'DebrisSprite', sprite='rock', tint=0xFF60C0FF, baseSpeed=150, health=10, score=40,
    deathFx='spark')
obj('level1', 'Sequencer', group='g_all', delay=30, cooldown=60, danger=True, shopAfter=True,
    entities=[(1, 'wave1'), (1, 'boss_spawner'), (0, 'rocks')],     # (level waits for it, entity)
    briefing=[(0, 'Invaders ahead!|Clear the sector.'),             # (speaker 0..3, text)
              (2, 'Their leader hides behind the wave.|Mind the falling rocks.')])

# Level 2: four divers fly into formation and dive at the hero; then the end.
obj('diver', 'BossSprite', sprite='diver', colour=0xFFFF5020, moveInterval=60, diveChance=30,
    shotTicks=90, shotChance=40, shot='enemy_shot', score=150, health=10, deathFx1='explosion',
    deathFx2='spark', dropChance=30, drops='alien_drops', shotSound='sfx_enemy_shot',
    diveSound='sfx_dive')
obj('divers', 'Spawner', anchorPath='c_form_anchor',
    rows=[(520, 40, 'c_form_entry', 4, 0, 8, 'diver', [-60, 0, 0, 0, 40, 0, 80, 0, 120, 0])])
obj('level2', 'Sequencer', group=None, delay=20, cooldown=30, danger=False, shopAfter=False,
    entities=[(1, 'divers')],
    briefing=[(1, 'You will never pass my divers!'), (3, 'Shoot them before they dive.')])
obj('game', 'GameScene', levels=['level1', 'level2'])

_first = [name for name, *_ in SPRITES[:9]]
obj('g_ships', 'Group', children=[], sprites=_first)
obj('g_all', 'Group', children=['g_ships'], sprites=[n for n, *_ in SPRITES if n not in _first])

# Paths: Wave and Spawner paths advance 33 keys a tick, BossSprite paths 20; fx px values.
curve('c_wave_enter', [0, 2000], [(0, 0), (0, 120)])                           # from start
curve('c_wave_loop', [0, 1000, 3000, 4000], [(0, 0), (60, 0), (-60, 0), (0, 0)])   # relative
curve('c_boss_anchor', [0, 1000], [(240, 100), (240, 100)], mode=0)           # absolute
curve('c_boss_entry', [0, 2000], [(0, 0), (0, 140)])
curve('c_form_anchor', [0, 1000, 3000, 4000], [(240, 70), (270, 70), (210, 70), (240, 70)])
curve('c_form_entry', [0, 1000, 2000], [(0, 0), (-200, 100), (-300, 40)], mode=2)
curve('c_pulse', [0, 8, 16], [(1.0,), (1.5,), (1.0,)], mode=1)               # dive scale, 1/tick
for _i, _pts in enumerate([[(0, 0), (50, 40), (0, 80), (-50, 40), (0, 0)],   # static boss wander
                           [(0, 0), (-50, 40), (0, 80), (50, 40), (0, 0)],
                           [(0, 0), (80, 0), (0, 0), (-80, 0), (0, 0)],
                           [(0, 0), (-80, 20), (0, 0), (80, 20), (0, 0)]]):
    curve(f'c_wander{_i}', [0, 1000, 2000, 3000, 4000], _pts)
for _i, _dx in enumerate([-60, 60, -120, 120]):                               # formation dives
    curve(f'c_dive{_i}', [0, 2000, 4000], [(0, 0), (_dx, 180), (0, 0)])
curve('c_danger', [0, 10, 20], [(1.0,), (0.0,), (1.0,)], mode=3)             # banner blink
curve('c_end', [0, 30, 60], [(1.0,), (1.2,), (1.0,)])                         # end picture pulse
curve('c_wingman', [0, 20, 40], [(1.0,), (1.1,), (1.0,)], mode=0)

# SoundEffects at the indices the code plays (briefing blips 854..862, explosions 869..874,
# impacts 882..884, click 885, ...); the four named ones are used by the data above.
SFX = {853: 'pickup', **{i: 'beep' for i in range(854, 863)}, 863: 'shot', 864: 'shot', 865: 'shot',
       866: 'beep', **{i: 'boom' for i in range(869, 875)}, **{i: 'click' for i in range(882, 886)},
       887: 'boom', 888: 'pickup', 891: 'boom', 894: 'pickup'}
SFX_NAME = {863: 'sfx_hero_shot', 864: 'sfx_enemy_shot', 865: 'sfx_boss_shot', 866: 'sfx_dive'}
for _i, _s in SFX.items():
    obj(SFX_NAME.get(_i, f'sfx{_i}'), 'SoundEffect', unused=0, soundId=SOUND_ID[_s])

GAME_FIXED = {'about': 0, 'sparkle': 1, 'fonts': 2, 'more_games': 3, 'cash25': 6, 'shop': 15,
              'c_pulse': 77, 'game': 155, 'g_all': 158, 'c_danger': 843, 'c_end': 850, 'hero': 851,
              'c_wingman': 852, **{f'c_wander{i}': 167 + i for i in range(4)},
              **{f'c_dive{i}': 231 + i for i in range(4)},
              **{SFX_NAME.get(i, f'sfx{i}'): i for i in SFX}}
GAME_COUNT = 895
FILLER = ('filler', 'Chooser', {'choices': []})   # never referenced, reads one short

# What the Java code looks up by literal index (data.md section 10), checked against the table.
CODE_INDICES = {'InfoScreen': [0], 'PoolableSprite': [1], 'Projectile': [6], 'ShopScreen': [15],
                'GameScene': [155], 'Group': [158], 'Hero': [851],
                'Curve': [77, 843, 850, 852, *range(167, 171), *range(231, 235)],
                'SoundEffect': [853, *range(854, 863), *range(869, 875), *range(882, 886), 887, 888,
                                891, 894]}

# ---------------------------------------------------------------- checks and output

def check(game, recs, sprites):
    """What the Java code needs of the data beyond the byte layout (data.md, read in the code)."""
    typ = {i: t for i, (t, _) in enumerate(game)}
    spr = {i: r for i, r in enumerate(sprites)}
    for t, idx in CODE_INDICES.items():
        assert all(typ[i] == t for i in idx), t
    assert set(SCHEMA) - {'SystemFont'} <= set(typ.values())          # every type, once at least
    hull = lambda s, image=0: spr[s]['images'][image]['hull'] >= 0
    passes = lambda s, a: spr[s]['anims'][a]['passes'] > 0
    paths = set()
    for i, (t, r) in enumerate(game):
        if t == 'Curve':
            k = r['keys']
            assert len(k) >= 2 and k == sorted(k) and k[-1] > 0 and len(r['values']) == len(k) * r['channels']
        elif t == 'PoolableSprite':
            assert passes(r['sprite'], 0), i                   # else it never leaves the scene
        elif t in ('Missile', 'Projectile', 'BossSprite', 'DebrisSprite'):
            assert hull(r['sprite']), i                        # they collide
            assert t != 'Missile' or r['sprite'] != 31         # sprite 31 never detonates
            assert t != 'DebrisSprite' or len(spr[r['sprite']]['anims']) < 2 or passes(r['sprite'], 1)
        elif t == 'EnemySprite':
            assert hull(r['sprite'], spr[r['sprite']]['anims'][r['idleAnim']]['first']), i
            assert r['deathFx'] >= 0 and (not r['shots'] or r['shot'] >= 0 and r['fireSound'] >= 0)
        elif t == 'Wave':
            assert r['killsToFall'] == len(r['templates']), i  # else the wave never falls
            paths |= {r['enterPath'], r['loopPath']}
        elif t == 'Spawner':
            assert sum(row['count'] for row in r['rows']) > 0
            paths |= {r['anchorPath']} | {row['entryPath'] for row in r['rows']}
        elif t == 'Emitter':
            assert r['stages']
        elif t == 'SoundEffect':
            assert r['soundId'] in SOUND_ID.values()
        elif t == 'ShopScreen':    # rows must be buyable: Hero.canApply
            assert r['items'] and all(recs[x]['action'] in (1, 2, 3, 7, *range(10, 16)) for x in r['items'])
        elif t == 'Sequencer':
            assert r['entities'] and all(0 <= b['speaker'] <= 3 for b in r['briefing'])
        elif t == 'Hero':
            assert hull(r['sprite']) and passes(r['sprite'], 3) and r['sets'] and all(s['levels'] for s in r['sets'])
            assert all(recs[i]['action'] - 10 < len(r['sets']) for i, (t2, _) in enumerate(game)
                       if t2 == 'Projectile')
        elif t in ('InfoScreen', 'ListMenu'):
            assert r['rows' if t == 'InfoScreen' else 'cards']
    paths |= set(range(167, 171)) | set(range(231, 235))
    assert all(recs[p]['channels'] == 2 for p in paths)
    assert hull(36) and passes(35, 1) and len(spr[35]['anims']) == 3 and len(spr) == SPRITE_COUNT


def emit(name, entries, schema_of):
    """Writes a table file, then reads it back and compares record by record."""
    data = table_bytes(entries)
    tids, recs = read_table(data, schema_of)
    assert tids == [t for t, _, _ in entries] and recs == [r for _, _, r in entries], name
    with open(os.path.join(RAW, name), 'wb') as f:
        f.write(data)
    return recs


def png_size(name):
    with open(os.path.join(RAW, name), 'rb') as f:
        return struct.unpack('>II', f.read(24)[16:24])


def main():
    os.makedirs(RAW, exist_ok=True)
    image_rects = draw_page('image0.png', IMAGES, 256)
    tile_rects = draw_page('sprite0.png', TILES, 128)
    draw_pictures()
    make_sounds()
    for page, rects in (('image0.png', image_rects), ('sprite0.png', tile_rects)):
        w, h = png_size(page)
        assert all(x + rw <= w and y + rh <= h for x, y, rw, rh in rects), page
    assert png_size('background.png') == (256, 256)

    frames = lambda items, rects: [(n, 0, *r) for (n, *_), r in zip(items, rects)]
    sets = [('font', [], []), ('image', [], frames(IMAGES, image_rects)),
            ('sprite', [], frames(TILES, tile_rects))]
    emit('atlases', [(0, TILESET, resolve(TILESET, s, {}, {})) for s in sets], lambda t: TILESET)
    emit('fonts', [(4, SYSTEMFONT, resolve(SYSTEMFONT, f, {}, {})) for f in FONTS],
         lambda t: SYSTEMFONT)

    sprite_names = place([n for n, *_ in SPRITES], SPRITE_FIXED, SPRITE_COUNT)
    by_name = {s[0]: s for s in SPRITES}
    sprites = [sprite_record(*(by_name[n] if n else FILLER_SPRITE)) for n in sprite_names]
    sprite_index = {n: i for i, n in enumerate(sprite_names) if n}
    sprites = emit('sprites', [(0, SPRITE, resolve(SPRITE, s, {}, {})) for s in sprites],
                   lambda t: SPRITE)

    objects = {n: (t, f) for n, t, f in OBJECTS}
    assert len(objects) == len(OBJECTS), 'duplicate name'
    names = place([n for n, _, _ in OBJECTS], GAME_FIXED, GAME_COUNT)
    index = {n: (i, objects[n][0]) for i, n in enumerate(names) if n}
    table = [objects[n] if n else FILLER[1:] for n in names]
    entries = [(SCHEMA[t][0], SCHEMA[t][1], resolve(SCHEMA[t][1], f, index, sprite_index))
               for t, f in table]
    recs = emit('game', entries, lambda t: SCHEMA[TYPE_NAME[t]][1])
    check([(t, r) for (t, _), r in zip(table, recs)], recs, sprites)

    for f in sorted(os.listdir(RAW)):
        print(f'{os.path.getsize(os.path.join(RAW, f)):7d}  {f}')


if __name__ == '__main__':
    main()
