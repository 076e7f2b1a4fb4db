"""The three menus: 1 the main and career menus, 2 the start-up question, 3 the in-match menu.

Run `python3 res/menus.py` from the project root: it writes /menu0N.bin, /menu0N.txb and their
images into src/main/resources. The art is plain placeholder art; the font is font.py's.
"""
import os
import sys

sys.path.insert(0, os.path.dirname(__file__))
import font
import png
from menulib import *

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

WHITE, YELLOW, BLACK = (255, 255, 255), (255, 230, 60), (0, 0, 0)
PITCH, DARK, LIGHT = (40, 96, 40), (16, 48, 16), (120, 180, 120)

# image sheets: the code names sheets 0, 2, 5, 7, 10 and 11 itself; the fonts follow
SHEETS = [
    ('/cursor.png', '/cursor.dat'),   # 0 blinking cursor on the hub (3 frames)
    ('/blank.png', ''),               # 1
    ('/title.png', ''),               # 2 title bar (its height sets side panels)
    ('/blank.png', ''),               # 3
    ('/blank.png', ''),               # 4
    ('/cells.png', '/cells.dat'),     # 5 hub cells (6-byte records with centring offsets)
    ('/blank.png', ''),               # 6
    ('/marker.png', ''),              # 7 gliding hub marker
    ('/blank.png', ''),               # 8
    ('/blank.png', ''),               # 9
    ('/ball.png', ''),                # 10 possession marker, empty event slot
    ('/swap.png', '/swap.dat'),       # 11 substitution marks (frames 0 on, 1 off)
    ('/font0.png', '/font.dat'),      # 12 white font
    ('/font1.png', '/font.dat'),      # 13 yellow font
    ('/font2.png', '/font.dat'),      # 14 black font
]
F_WHITE, F_YELLOW, F_BLACK = 0, 1, 2


def art():
    """The image files: blank placeholders except the fonts and a few plain marks."""
    files = {
        'blank.png': png.blank(),
        'title.png': png.blank(128, 12, DARK + (255,)),
        'cursor.png': png.rgba(24, 8, lambda x, y: (255, 255, 0, 255) if (x // 8) != 1 and 1 <= x % 8 <= 6 and 1 <= y <= 6 else (0, 0, 0, 0)),
        'cursor.dat': bytes([8, 8, 0, 0, 8, 8, 8, 0, 8, 8, 16, 0]),
        'cells.png': png.blank(8, 8),
        # one record [w, h, x, y, centre x, centre y]
        'cells.dat': bytes([8, 8, 0, 0, 4, 4]),
        'marker.png': png.rgba(6, 6, lambda x, y: (255, 255, 255, 255) if 1 <= x <= 4 and 1 <= y <= 4 else (0, 0, 0, 0)),
        'ball.png': png.rgba(5, 5, lambda x, y: (255, 255, 255, 255) if (x - 2) ** 2 + (y - 2) ** 2 <= 4 else (0, 0, 0, 0)),
        'swap.png': png.rgba(12, 6, lambda x, y: ((0, 200, 0, 255) if x < 6 else (200, 0, 0, 255)) if 1 <= x % 6 <= 4 and 1 <= y <= 4 else (0, 0, 0, 0)),
        # records [w, h, x, y]: 0 the green mark, 1 the red one (4 bytes each, 8 in all)
        'swap.dat': bytes([6, 6, 0, 0, 6, 6, 6, 0]),
        'font0.png': font.image(WHITE),
        'font1.png': font.image(YELLOW),
        'font2.png': font.image(BLACK),
        'font.dat': font.metadata(),
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


def new_menu(number, default_page):
    m = Menu(number, default_page)
    for path, meta in SHEETS:
        m.image(path, '', meta)
    for sheet in (12, 13, 14):
        m.font(sheet, 8, 7, font.GAP, 1)
    return m


def menu2():
    """Start-up: asks for sound and vibration, then the game goes on to the logos and menu 1."""
    m = new_menu(2, 1)
    m.text(0, 'Football Manager')
    m.text(1, 'Sound and vibration?')
    m.text(2, 'Both on', 'Sound only', 'Vibration only', 'Both off')
    m.text(3, 'Select')
    m.text(4, '')
    bg = m.element(box(128, 128, fill=PITCH, outline=PITCH))
    title = m.element(text(128, 10, 0, font=F_YELLOW))
    question = m.element(text(128, 10, 1, font=F_WHITE))
    label = m.element(text(112, 9, 2, font=F_WHITE))
    plain = m.element(box(112, 11, fill=PITCH, outline=PITCH))
    row = m.template(container(0, 0, 112, 11, [leaf(0, 0, 112, 11, plain), leaf(4, 2, 104, 9, label)]),
                     highlight=[patch(plain, 4, DARK), patch(plain, 7, LIGHT)])
    items = []
    # dataBuffer[1] is sound, [2] vibration: 0 = on
    for n, (sound, vibra) in enumerate([(0, 0), (0, 1), (1, 0), (1, 1)]):
        items.append(item(8, 44 + 14 * n, 112, 11, row, [patch(label, LINE, [n])],
                          command(up=-1 if n else 0, down=1 if n < 3 else 0),
                          [rec_data(LSOFT, 1, sound), rec_data(LSOFT, 2, vibra), rec(LSOFT, R_JUMP, 0)]))
    m.page(1, container(0, 0, 128, 128, [
        leaf(0, 6, 128, 10, title, align=2),
        leaf(0, 26, 128, 10, question, align=2)] + items, element=bg),
        keys=(F_WHITE, 0, 3, 4), cursor=True)
    return m


class Menu1(object):
    """Menu 1: the main menu and the career screens. Text ids the code names itself are given
    explicitly; every other text gets the next free id."""

    FIXED = {0, 3, 19, 23, 31, 34, 36, 40, 48, 50, 51, 63, 65, 70, 71, 72, 77, 82, 83, 87, 101, 102, 103,
             104, 105, 116, 122, 123, 124, 126, 127, 139, 140, 143, 144, 145, 149, 156, 157, 168, 170, 180,
             185, 187, 188, 189, 192}

    def __init__(self):
        m = self.m = new_menu(1, 0)
        self.next_text = 1
        m.text(0, '')
        m.text(126, ',')
        m.text(143, 'st', 'nd', 'rd', 'th')
        self.select = self.text('Select')
        self.back = self.text('Back')
        self.bg = m.element(box(128, 128, fill=PITCH, outline=PITCH))
        self.label = m.element(text(80, 9, 0, font=F_WHITE))
        self.value = m.element(text(40, 9, 0, font=F_YELLOW))
        self.plain = m.element(box(120, 11, fill=PITCH, outline=PITCH))
        self.row = m.template(container(0, 0, 120, 11, [
            leaf(0, 0, 120, 11, self.plain), leaf(4, 2, 76, 9, self.label), leaf(80, 2, 38, 9, self.value, align=1)]),
            highlight=[patch(self.plain, 4, DARK), patch(self.plain, 7, LIGHT)])

    def text(self, *lines, **kw):
        tid = kw.get('at')
        if tid is None:
            while self.next_text in self.FIXED or self.next_text in self.m.texts:
                self.next_text += 1
            tid = self.next_text
        self.m.text(tid, *lines)
        return tid

    def menu_page(self, pid, title, entries, back=None, top=24, keys=None, variables=()):
        """A title and a column of items. An entry is (label, records), or a dict with label, recs,
        handler, and value = (text id, value index) shown at the right. back: page that the right
        soft key returns to (saving the page variables first when save_back is set)."""
        m = self.m
        title_id = self.text(title)
        labels = self.text(*[e['label'] if isinstance(e, dict) else e[0] for e in entries])
        items = []
        n = len(entries)
        for i, e in enumerate(entries):
            if not isinstance(e, dict):
                e = {'label': e[0], 'recs': e[1]}
            p = [patch(self.label, TEXT_ID, [labels]), patch(self.label, LINE, [i])]
            if 'value' in e:
                p += [patch(self.value, TEXT_ID, [e['value'][0]]), patch_value(self.value, LINE, e['value'][1])]
            else:
                p += [patch(self.value, VISIBLE, [0])]
            recs = list(e.get('recs', []))
            if back is not None:
                recs.append(rec(RSOFT, R_SAVE_BACK if e.get('save_back') else R_OPEN, back))
            items.append(item(4, top + 13 * i, 120, 11, self.row, p,
                              command(e.get('handler', 255), up=-1 if i else 0, down=1 if i < n - 1 else 0), recs))
        title_element = m.element(text(128, 10, title_id, font=F_YELLOW))
        m.page(pid, container(0, 0, 128, 128, [leaf(0, 6, 128, 10, title_element, align=2)] + items, element=self.bg),
               keys=keys or (F_WHITE, 0, self.select, self.back if back is not None else 0), margins=0x22,
               cursor=True, variables=variables)


def menu1():
    """Menu 1: the main menu and the career screens."""
    s = Menu1()
    m = s.m
    on_off = s.text('On', 'Off')
    speeds = s.text('Slow', 'Normal', 'Fast')
    products = s.text('Game one', 'Game two', 'Game three')
    main = [('Career', [rec(LSOFT, R_CMD, 26)]),
            ('Quick match', [rec(LSOFT, R_OPEN, 22)]),
            ('Options', [rec(LSOFT, R_OPEN, 44)])]
    quit_entry = ('Quit', [rec(LSOFT, R_JUMP, 1)])
    # 0: the main menu; 2: the same with the other products (dispatch opens 2 when there are some)
    s.menu_page(0, 'Main menu', main + [quit_entry])
    s.menu_page(2, 'Main menu', main + [('More games', [rec(LSOFT, R_CMD, 111)]), quit_entry])
    # 3: no saved career; 4: a saved career exists (command 26 chooses)
    new_career = ('New career', [rec(LSOFT, R_CMD, 77), rec(LSOFT, R_CMD, 109)])
    s.menu_page(3, 'Career', [new_career], back=0)
    s.menu_page(4, 'Career', [('Continue', [rec(LSOFT, R_CMD, 70), rec(LSOFT, R_OPEN, 5)]), new_career,
                              ('Delete saves', [rec(LSOFT, R_CMD, 82), rec(LSOFT, R_OPEN, 3)])], back=0)
    # 44: options; values 241 sound, 242 vibration, 40 match speed (dataBuffer 1, 2, 3; 0 = on)
    s.menu_page(44, 'Options', [
        {'label': 'Sound', 'value': (on_off, 241), 'handler': 55, 'save_back': True,
         'recs': [rec(LEFT, R_INC, 241), rec(RIGHT, R_DEC, 241)]},
        {'label': 'Vibration', 'value': (on_off, 242), 'handler': 56, 'save_back': True,
         'recs': [rec(LEFT, R_INC, 242), rec(RIGHT, R_DEC, 242)]},
        {'label': 'Match speed', 'value': (speeds, 40), 'save_back': True,
         'recs': [rec(LEFT, R_DEC, 40), rec(RIGHT, R_INC, 40)]}],
        back=0, variables=[(241, 0x40 | 0x80 | 2, 1), (242, 0x40 | 0x80 | 2, 2), (40, 0x40 | 3, 3)])
    # 57-60: another product; 57 both links, 58 only the catalogue, 59 only buying, 60 none
    for pid, links in ((57, (63, 64)), (58, (64,)), (59, (63,)), (60, (65,))):
        entries = [{'label': 'Product', 'value': (products, 241), 'handler': links[0],
                    'recs': [rec(LSOFT, R_JUMP, 2, when=(242, 9))] if links[0] != 65 else []}]
        if len(links) > 1:
            entries.append({'label': 'More info', 'value': (products, 241), 'handler': links[1],
                            'recs': [rec(LSOFT, R_JUMP, 2, when=(242, 9))]})
        s.menu_page(pid, 'More games', entries, back=2)
    return m


def write(m):
    name = 'menu%02d' % m.number
    with open(os.path.join(OUT, name + '.bin'), 'wb') as f:
        f.write(m.bin())
    with open(os.path.join(OUT, name + '.txb'), 'wb') as f:
        f.write(m.txb())


if __name__ == '__main__':
    art()
    write(menu2())
    write(menu1())
