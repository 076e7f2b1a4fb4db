"""The three menus: 1 the main and career menus, 2 the start-up question, 3 a plain page.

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
    ('/font2.png', '/font.dat'),      # 14 red font
    ('/font3.png', '/font.dat'),      # 15 black font
]
# fonts: the code names styles 2 (plain), 3 (the user's own) and 4 (warning) by font number,
# and draws the hub ticker in font 3
F_WHITE, F_YELLOW, F_PLAIN, F_OWN, F_RED, F_BLACK = 0, 1, 2, 3, 4, 5
RED = (255, 80, 60)


def art():
    """The image files: blank placeholders except the fonts and a few plain marks."""
    files = {
        'blank.png': png.blank(),
        'title.png': png.blank(128, 12, DARK + (255,)),
        'cursor.png': png.rgba(24, 8, lambda x, y: (255, 255, 0, 255) if (x // 8) != 1 and 1 <= x % 8 <= 6 and 1 <= y <= 6 else (0, 0, 0, 0)),
        'cursor.dat': bytes([8, 8, 0, 0, 8, 8, 8, 0, 8, 8, 16, 0]),
        'cells.png': png.blank(8, 8),
        # a record [w, h, x, y, offset x, offset y] per hub cell (11, so that the length is not
        # also a multiple of 4); the cells' marks are drawn at the centre
        'cells.dat': bytes([8, 8, 0, 0, 0, 0] * 11),
        'marker.png': png.rgba(40, 22, lambda x, y: (255, 230, 60, 255) if x in (0, 39) or y in (0, 21) else (0, 0, 0, 0)),
        'ball.png': png.rgba(5, 5, lambda x, y: (255, 255, 255, 255) if (x - 2) ** 2 + (y - 2) ** 2 <= 4 else (0, 0, 0, 0)),
        'swap.png': png.rgba(12, 6, lambda x, y: ((0, 200, 0, 255) if x < 6 else (200, 0, 0, 255)) if 1 <= x % 6 <= 4 and 1 <= y <= 4 else (0, 0, 0, 0)),
        # records [w, h, x, y]: 0 the green mark, 1 the red one (4 bytes each, 8 in all)
        'swap.dat': bytes([6, 6, 0, 0, 6, 6, 6, 0]),
        'font0.png': font.image(WHITE),
        'font1.png': font.image(YELLOW),
        'font2.png': font.image(RED),
        'font3.png': font.image(BLACK),
        'font.dat': font.metadata(),
    }
    # the logos shown at start-up
    for n in range(4):
        files['logo%d.png' % n] = png.blank()
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


def new_menu(number, default_page):
    m = Menu(number, default_page)
    for path, meta in SHEETS:
        m.image(path, '', meta)
    for sheet in (12, 13, 12, 13, 14, 15):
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
    # menuRecord[1] is sound, [2] vibration: 0 = on
    for n, (sound, vibra) in enumerate([(0, 0), (0, 1), (1, 0), (1, 1)]):
        items.append(item(8, 44 + 14 * n, 112, 11, row, [patch(label, LINE, [n])],
                          command(up=-1 if n else 0, down=1 if n < 3 else 0),
                          [rec_data(LSOFT, 1, sound), rec_data(LSOFT, 2, vibra), rec(LSOFT, R_JUMP, 0)]))
    m.page(1, container(0, 0, 128, 128, [
        leaf(0, 6, 128, 10, title, align=2),
        leaf(0, 26, 128, 10, question, align=2)] + items, element=bg),
        keys=(F_WHITE, 0, 3, 4), cursor=True)
    return m


def menu3():
    """Menu 3: one plain page. Sub-state 6 loads it (nothing in the game goes there) and shows
    only its softkey texts."""
    m = new_menu(3, 0)
    m.text(0, 'OK')
    m.text(1, 'Back')
    bg = m.element(box(128, 128, fill=PITCH, outline=PITCH))
    m.page(0, container(0, 0, 128, 128, [], element=bg), keys=(F_WHITE, 0, 0, 1))
    return m


class Menu1(object):
    """Menu 1: the main menu and the career screens. Text ids the code names itself are given
    explicitly; every other text gets the next free id. Pages are built from a few parts: a title,
    rows of selectable items, fields (a text or a number shown from values[]) and list rows."""

    FIXED = {0, 3, 17, 18, 19, 22, 23, 24, 26, 31, 32, 34, 36, 40, 48, 50, 51, 63, 65, 70, 71, 72, 77, 82,
             83, 87, 101, 102, 103, 104, 105, 110, 116, 122, 123, 124, 126, 127, 139, 140, 143, 144, 145, 146,
             147, 148, 149, 150, 155, 156, 157, 168, 170, 180, 185, 187, 188, 189, 192}
    ROWS = 255  # text id of the rows the game writes (text 255)

    def __init__(self):
        m = self.m = new_menu(1, 0)
        self.next_text = 1
        self.templates = {}
        m.text(0, '')
        self.select = self.t('Select')
        self.back = self.t('Back')
        self.ok = self.t('OK')
        self.bg = m.element(box(128, 128, fill=PITCH, outline=PITCH))
        self.label = m.element(text(80, 9, 0, font=F_WHITE))
        self.value = m.element(text(60, 9, 0, font=F_YELLOW))
        self.plain = m.element(box(120, 11, fill=PITCH, outline=PITCH))
        self.row = m.template(container(0, 0, 120, 11, [
            leaf(0, 0, 120, 11, self.plain), leaf(4, 2, 76, 9, self.label), leaf(60, 2, 58, 9, self.value, align=1)]),
            highlight=[patch(self.plain, 4, DARK), patch(self.plain, 7, LIGHT)])

    # ------------------------------------------------------------ texts

    def t(self, *lines, **kw):
        tid = kw.get('at')
        if tid is None:
            while self.next_text in self.FIXED or self.next_text in self.m.texts:
                self.next_text += 1
            tid = self.next_text
        else:
            assert tid in self.FIXED, tid
        self.m.text(tid, *lines)
        return tid

    # ------------------------------------------------------------ parts

    def title(self, words):
        e = self.m.element(text(128, 10, self.t(words), font=F_YELLOW))
        return leaf(0, 4, 128, 10, e, align=2)

    def field(self, x, y, w, tid=None, line=0, vline=None, vtid=None, font=F_WHITE, vfont=None, align=0, hook=0):
        """Text tid (or the text whose id is values[vtid]), line (or values[vline]), at x, y."""
        key = ('field', w, align, hook)
        if key not in self.templates:
            e = self.m.element(text(w, 9, 0, font=F_WHITE))
            self.templates[key] = (self.m.template(container(0, 0, w, 9, [leaf(0, 0, w, 9, e, align, hook)])), e)
        tpl, e = self.templates[key]
        p = [patch_value(e, TEXT_ID, vtid) if vtid is not None else patch(e, TEXT_ID, [self.ROWS if tid is None else tid]),
             patch_value(e, LINE, vline) if vline is not None else patch(e, LINE, [line]),
             patch_value(e, 6, vfont) if vfont is not None else patch(e, 6, [font])]
        return item(x, y, w, 9, tpl, p)

    def rows(self, x, y, w, vline, font=F_WHITE, align=0):
        """Line values[vline] of text 255: a line the game writes for this page."""
        return self.field(x, y, w, vline=vline, font=font, align=align)

    def fixed(self, x, y, w, line, font=F_WHITE, align=0):
        """Line line of text 255: a line the game writes for every page (names, club, money...)."""
        return self.field(x, y, w, tid=self.ROWS, line=line, font=font, align=align)

    def number(self, x, y, w, vvalue, font=F_WHITE, align=1, digits=4):
        key = ('number', w, align, digits)
        if key not in self.templates:
            e = self.m.element(number(digits, F_WHITE))
            self.templates[key] = (self.m.template(container(0, 0, w, 9, [leaf(0, 0, w, 9, e, align)])), e)
        tpl, e = self.templates[key]
        return item(x, y, w, 9, tpl, [patch_value(e, NUMBER_VALUE, vvalue, 4), patch(e, 4, [font])])

    def panel(self, x, y, w, h, fill=DARK, outline=LIGHT):
        return leaf(x, y, w, h, self.m.element(box(w, h, fill=fill, outline=outline)))

    def entry(self, y, label, recs, handler=255, value=None, up=-1, down=1, left=0, right=0, x=4):
        """A selectable row: a label (text id, line) and an optional value (text id, value index)."""
        tid, line = label
        p = [patch(self.label, TEXT_ID, [tid]), patch(self.label, LINE, [line])]
        if value is not None:
            p += [patch(self.value, TEXT_ID, [value[0]]), patch_value(self.value, LINE, value[1])]
        else:
            p += [patch(self.value, VISIBLE, [0])]
        return item(x, y, 120, 11, self.row, p, command(handler, left=left, right=right, up=up, down=down), recs)

    def list_rows(self, first_y, pitch, count, columns, recs, handler=255, per_row=None, height=None):
        """The rows of a list page: count selectable items, pitch apart, drawn from one template whose
        leaves all carry hook 42 (the game hides a row past the list's end by counting them).
        columns: (x, y, w, kind, spec) with kind 'text' (spec: font) or 'number' (spec: digits) or
        'box'; per_row(r) gives each column's patches: a list of (column, field, value) where field is
        'line', 'vline', 'tid', 'vtid', 'vfont', 'vvalue', 'vfill'. Returns the items."""
        m = self.m
        h = height or pitch
        elements = []
        leaves = []
        bg = m.element(box(124, h, fill=PITCH, outline=PITCH))
        leaves.append(leaf(0, 0, 124, h, bg, 0, 42))
        for (x, y, w, kind, spec) in columns:
            if kind == 'text':
                e = m.element(text(w, 9, 0, font=spec))
            elif kind == 'number':
                e = m.element(number(spec, F_WHITE))
            else:
                e = m.element(box(w, spec, fill=PITCH, outline=PITCH))
            elements.append(e)
            align = 1 if kind == 'number' else 0
            leaves.append(leaf(x, y, w, 9 if kind != 'box' else spec, e, align, 42))
        tpl = m.template(container(0, 0, 124, h, leaves), highlight=[patch(bg, 4, DARK), patch(bg, 7, LIGHT)])
        items = []
        for r in range(count):
            p = []
            for col, fld, val in per_row(r):
                e = elements[col]
                if fld == 'line':
                    p.append(patch(e, LINE, [val]))
                elif fld == 'vline':
                    p.append(patch_value(e, LINE, val))
                elif fld == 'tid':
                    p.append(patch(e, TEXT_ID, [val]))
                elif fld == 'vtid':
                    p.append(patch_value(e, TEXT_ID, val))
                elif fld == 'vfont':
                    p.append(patch_value(e, 6, val))
                elif fld == 'font':
                    p.append(patch(e, 6, [val]))
                elif fld == 'vvalue':
                    p.append(patch_value(e, NUMBER_VALUE, val, 4))
                elif fld == 'vfill':
                    p.append(patch_value(e, 4, val, 3))
            items.append(item(2, first_y + pitch * r, 124, h, tpl, p,
                              command(handler, up=-1, down=1), recs))
        return items

    def list_page(self, pid, children, rows, pitch, first_item=0, keys=None, variables=()):
        """A list page: the row items must be items first_item .. first_item + rows - 1. An empty item
        follows them: the last row's down key steps to it to scroll, and its own down jump, 0, keeps
        the cursor on the last row at the list's end."""
        if not hasattr(self, 'spare'):
            self.spare = self.m.template(container(0, 0, 124, 1))
        spare = item(2, 0, 124, 1, self.spare, [], command(up=-1), [])
        self.page(pid, children + [spare], keys=keys, cursor=True, first_item=first_item, end_item=first_item + rows + 1,
                  variables=variables, list2=(0, (rows - 1) * pitch, [pitch * i for i in range(rows)]))

    def keys(self, left=None, right=None):
        return (F_WHITE, 0, self.select if left is None else left, 0 if right is None else right)

    def page(self, pid, children, keys=None, **kw):
        self.m.page(pid, container(0, 0, 128, 128, children, element=self.bg), keys=keys or self.keys(),
                    margins=0x22, **kw)

    def menu_page(self, pid, title, entries, back=None, top=24, variables=(), extra=()):
        """A title and a column of items: (label words, records) or a dict with label, recs,
        handler, value = (text id, value index), save_back. back: the page the right soft key opens."""
        labels = self.t(*[e['label'] if isinstance(e, dict) else e[0] for e in entries])
        items = []
        n = len(entries)
        for i, e in enumerate(entries):
            if not isinstance(e, dict):
                e = {'label': e[0], 'recs': e[1]}
            recs = list(e.get('recs', []))
            if back is not None:
                recs.append(rec(RSOFT, R_SAVE_BACK if e.get('save_back') else R_OPEN, back))
            items.append(self.entry(top + 13 * i, (labels, i), recs, e.get('handler', 255), e.get('value'),
                                    up=-1 if i else 0, down=1 if i < n - 1 else 0))
        self.page(pid, [self.title(title)] + list(extra) + items,
                  keys=self.keys(right=self.back if back is not None else 0), cursor=True, variables=variables)


def menu1():
    """Menu 1: the main menu and the career screens."""
    s = Menu1()
    m = s.m
    fixed_texts(s)
    main_pages(s)
    career_pages(s)
    hub_pages(s)
    league_pages(s)
    squad_pages(s)
    transfer_pages(s)
    match_pages(s)
    return m


def fixed_texts(s):
    """Texts the code names by number."""
    s.t(',', at=126)
    s.t('st', 'nd', 'rd', 'th', at=143)
    s.t('Alex', 'Morgan', 'Sam', at=187)
    months = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August', 'September',
              'October', 'November', 'December']
    # line month - 1: the day with its suffix, the month and the year
    s.t(*[[('v', 230), ('r', 0, 3), ' ' + mo + ' ', ('v', 231)] for mo in months], at=101)


def main_pages(s):
    """The main menu, options and the other products."""
    on_off = s.t('On', 'Off')
    speeds = s.t('Slow', 'Normal', 'Fast')
    products = s.t('Game one', 'Game two', 'Game three')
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
    # 44: options; values 241 sound, 242 vibration, 40 match speed (menuRecord 1, 2, 3; 0 = on)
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
        entries = [{'label': 'Buy' if links[0] == 63 else 'More info' if links[0] == 64 else 'Game',
                    'value': (products, 241), 'handler': links[0],
                    'recs': [rec(LSOFT, R_JUMP, 2, when=(242, 9))] if links[0] != 65 else []}]
        if len(links) > 1:
            entries.append({'label': 'More info', 'value': (products, 241), 'handler': links[1],
                            'recs': [rec(LSOFT, R_JUMP, 2, when=(242, 9))]})
        s.menu_page(pid, 'More games', entries, back=2)


def career_pages(s):
    """New career: the names (52), the club (21), then the hub (5)."""
    m = s.m
    # 52: three names, typed with the keypad; up and down change the field (commands 100, 101),
    # select checks them all (108) and goes on to 21; the right soft key clears the field (24)
    names = s.t('First name', 'Surname', 'Nickname')
    fields = []
    for i, hook in enumerate((27, 26, 28)):
        key = ('namefield', hook)
        e = m.element(text(120, 9, Menu1.ROWS, font=F_YELLOW))
        tpl = m.template(container(0, 0, 120, 22, [
            leaf(0, 0, 120, 22, s.plain), leaf(4, 2, 112, 9, s.label), leaf(8, 12, 108, 9, e, 0, hook)]),
            highlight=[patch(s.plain, 4, DARK), patch(s.plain, 7, LIGHT)])
        fields.append(item(4, 24 + 26 * i, 120, 22, tpl,
                           [patch(s.label, TEXT_ID, [names]), patch(s.label, LINE, [i]), patch_value(e, LINE, i)],
                           command(), [rec(UP, R_CMD, 100), rec(DOWN, R_CMD, 101), rec(LSOFT, R_CMD, 108),
                                       rec(RSOFT, R_CMD, 24)]))
    s.page(52, [s.title('Your name')] + fields + [s.field(0, 104, 128, s.t('Keys 2-9, * deletes'), align=2)],
           keys=s.keys(s.ok, s.t('Clear')), cursor=True)
    # 42: over 52 when a name is empty (values[10] says which); any key closes it (102)
    missing = s.t('Enter your surname', 'Enter your first name', 'Enter a nickname')
    s.page(42, [s.panel(8, 40, 112, 40), s.field(8, 52, 112, vtid=None, tid=missing, vline=10, align=2),
                item(8, 64, 112, 11, s.row, [patch(s.label, TEXT_ID, [s.ok]), patch(s.label, LINE, [0]),
                                             patch(s.value, VISIBLE, [0])],
                     command(), [rec(LSOFT, R_CMD, 102), rec(RSOFT, R_CMD, 102)])],
           keys=s.keys(s.ok), cursor=True)
    # 21: the league (handler 29) and the club (handler 30), lines values[87] and [88]
    club = s.t('League', 'Club', 'Start career')
    s.page(21, [s.title('Choose a club'),
                s.entry(30, (club, 0), [rec(RSOFT, R_OPEN, 52)], 29, up=0),
                s.rows(8, 42, 116, 87, F_YELLOW),
                s.entry(56, (club, 1), [rec(RSOFT, R_OPEN, 52)], 30),
                s.rows(8, 68, 116, 88, F_YELLOW),
                s.entry(84, (club, 2), [rec(LSOFT, R_CMD, 69), rec(LSOFT, R_OPEN, 5), rec(RSOFT, R_OPEN, 52)],
                        down=0)],
           keys=s.keys(right=s.back), cursor=True)


def hub_pages(s):
    """The hub (5) and what it leads to: inbox (6, 7), form (8), finances (16), history (17),
    the club menu (47), the quick overlay (36) and the season's verdict (37)."""
    m = s.m
    R = Menu1.ROWS
    # texts the code names for the hub and the messages
    s.t('0 menu', at=168)
    s.t('Board', 'Transfers', 'Offer', '', '', 'Season', 'Match report', 'Prize money', 'Welcome', 'Cup', at=50)
    s.t('the board', 'your coach', at=51)
    s.t([('v', 164), '.', ('v', 165), '.0', ('v', 166)], at=102)
    s.t('W', 'L', 'D', at=36)
    s.t('-', at=170)
    s.t('-', at=40)
    s.t('Back', at=48)
    s.t('View', at=156)
    s.t('Sell', at=157)
    s.t('Options', at=71)
    s.t('Done', at=70)
    s.t('Swap', at=3)
    s.t('Table', at=192)
    s.t('Your five seasons are over.', at=19)
    s.t('The board has sacked you.', at=149)
    s.t('-', at=127)
    s.t('All', at=140)
    s.t('No club', at=189)
    # message bodies: text id = the message kind, line = its level
    club, manager, player, other, amount, sum_, ordinal = ('r', 0, 2), ('r', 0, 8), ('r', 0, 9), ('r', 0, 10), \
        ('r', 0, 20), ('r', 0, 11), ('r', 0, 21)
    s.t([manager, ', welcome to ', club, '. The board wishes you luck.'], at=24)
    s.t('The board expects a title challenge this season.', 'The board expects a place in the top half.',
        'The board expects you to stay up.', at=147)
    s.t('We deserved more today.', 'We lacked ideas up front.', 'A lucky win.', 'A fine win on the break.',
        'We were outplayed and lost.', 'We won although we were outplayed.', 'A deserved win.',
        'We made chances but lost.', 'A fair point on the break.', 'A dull draw.', 'A point we did not deserve.',
        'We should have won that one.', at=110)
    s.t(['The league pays ', amount, ' for finishing ', ('v', 226), ordinal, '.'],
        ['The cup pays ', amount, ' for the win.'], at=26)
    s.t(['Cup winners! The board adds ', amount, '.'], ['Cup winners! ', amount, ' for the club.'],
        'Beaten in the final.', 'A final lost, a season to remember.', at=32)
    s.t(['Your bid for ', player, ' is accepted.'],
        ['Your bid for ', player, ' is refused.'],
        ['You cannot afford ', player, '.'],
        [player, ' costs more than you have.'],
        ['No room in the squad for ', player, '.'], at=148)
    s.t(['Your bid for ', player, ' is made. The answer comes in a week.'], at=22)
    s.t([other, ' offer ', sum_, ' for ', player, '.'], at=155)
    s.t(['Relegated. ', club, ' go down.'], at=17)
    s.t(['Promoted! ', club, ' go up.'], at=18)
    s.t('Your team is in great form this month.', at=146)
    s.t('A big win. The board is pleased.', 'A heavy defeat. The board is worried.',
        'Five wins in five. The board is delighted.', 'The team is in fine form.', 'The team is in good form.',
        'The team\'s form is mixed.', 'The team is in poor form.', 'The team is in dreadful form.', at=150)
    # 5: the hub; nine cells (hook 19 records each cell's centre, in item order), the gliding
    # marker (hook 20), the date, the club, the balance and a caption for the cell
    cells = s.t('Continue', 'Inbox', 'Squad', 'Tactics', 'League', 'Cup', 'Transfer', 'Money', 'Club')
    captions = s.t('Play the match', 'Read your messages', 'Your squad', 'Formation and style',
                   'Tables and fixtures', 'The cup', 'Find players', 'Money in and out', 'Save and more',
                   '', '', '', '', '', 'Next day')
    marker_cell = m.element(box(38, 20, outline=LIGHT))
    cell_label = m.element(text(38, 9, cells, font=F_WHITE))
    cell_box = m.element(box(38, 20, fill=DARK, outline=DARK))
    spot = m.element(box(1, 1, visible=False))
    tpl = m.template(container(0, 0, 38, 20, [leaf(0, 0, 38, 20, spot, 0, 19), leaf(0, 0, 38, 20, cell_box),
                                              leaf(0, 6, 38, 9, cell_label, 2)]))
    targets = [[rec(LSOFT, R_CMD, 10)], [rec(LSOFT, R_OPEN, 6)], [rec(LSOFT, R_CMD, 81)], [rec(LSOFT, R_OPEN, 28)],
               [rec(LSOFT, R_OPEN, 51)], [rec(LSOFT, R_OPEN, 18)], [rec(LSOFT, R_OPEN, 14)],
               [rec(LSOFT, R_OPEN, 16)], [rec(LSOFT, R_CMD, 105)]]
    grid = []
    for k in range(9):
        r, c = divmod(k, 3)
        grid.append(item(2 + 42 * c, 38 + 22 * r, 38, 20, tpl, [patch(cell_label, LINE, [k])],
                         command(left=-1 if c else 0, right=1 if c < 2 else 0, up=-3 if r else 0, down=3 if r < 2 else 0),
                         targets[k] + [rec(RSOFT, R_CMD, 105)]))
    new_mail = s.t('', 'New')
    s.page(5, [s.field(0, 2, 128, tid=101, vline=101, font=F_YELLOW, align=2),
               s.fixed(2, 13, 80, 2), s.fixed(66, 13, 60, 5, F_YELLOW, align=1),
               s.field(2, 24, 60, tid=new_mail, vline=100, font=F_RED)] + grid + [
               leaf(0, 0, 40, 22, m.element(image(7)), 0, 20),
               s.field(0, 106, 128, tid=captions, vline=18, font=F_YELLOW, align=2)],
           keys=s.keys(right=s.t('Club')), cursor=True)
    # 36: key 0 on the hub (key 0 closes it again)
    quick = s.t('Save game', 'Main menu')
    s.page(36, [s.panel(2, 40, 124, 44), s.field(0, 44, 128, tid=s.t('Quick menu'), font=F_YELLOW, align=2),
                s.entry(56, (quick, 0), [rec(LSOFT, R_CMD, 27), rec(LSOFT, R_CMD, 5)], up=0),
                s.entry(69, (quick, 1), [rec(LSOFT, R_OPEN, 0)], down=0)],
           cursor=True)
    # 47: the club menu (command 105 opens it from the hub)
    s.menu_page(47, 'Club', [('Save game', [rec(LSOFT, R_CMD, 27), rec(LSOFT, R_OPEN, 5)]),
                             ('History', [rec(LSOFT, R_OPEN, 17)]),
                             ('Form', [rec(LSOFT, R_OPEN, 8)]),
                             ('Options', [rec(LSOFT, R_OPEN, 44)]),
                             ('Main menu', [rec(LSOFT, R_OPEN, 0)])], back=5)
    # 6: the inbox, newest first: unread mark, date, subject and sender per row
    unread = s.t('', '*')
    rows = s.list_rows(20, 21, 4, [(2, 1, 8, 'text', F_RED), (10, 1, 44, 'text', F_YELLOW), (10, 11, 110, 'text', F_WHITE),
                                   (58, 1, 64, 'text', F_PLAIN)],
                       [rec(LSOFT, R_OPEN, 7), rec(RSOFT, R_OPEN, 5)], height=20,
                       per_row=lambda r: [(0, 'tid', unread), (0, 'vline', 4 * r), (1, 'tid', R), (1, 'vline', 4 * r + 2),
                                          (2, 'tid', R), (2, 'vline', 4 * r + 1), (3, 'tid', R), (3, 'vline', 4 * r + 3)])
    s.list_page(6, [s.title('Inbox')] + rows, 4, 21, keys=s.keys(s.t('Read'), s.back))
    # 7: a message: subject (text values[7] line values[8]), date, and the body (text = its kind,
    # line = its level)
    body = m.element(text(120, 60, 0, wrap=True, font=F_WHITE))
    body_tpl = m.template(container(0, 0, 120, 60, [leaf(0, 0, 120, 60, body)]))
    s.page(7, [s.field(4, 4, 120, vtid=7, vline=8, font=F_YELLOW), s.rows(4, 14, 120, 11),
               item(4, 28, 120, 60, body_tpl, [patch_value(body, TEXT_ID, 12), patch_value(body, LINE, 13)]),
               item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]), patch(s.value, VISIBLE, [0])],
                    command(), [rec(LSOFT, R_CMD, 46), rec(RSOFT, R_OPEN, 6)])])
    # 8: form: the last five results and the board's view (values[10])
    form = s.t('Poor form', 'Average form', 'Good form')
    s.page(8, [s.title('Form')] + [s.fixed(34 + 14 * i, 24, 12, 12 + i, F_YELLOW) for i in range(5)] + [
               s.field(4, 60, 120, tid=form, vline=10, font=F_YELLOW, align=2),
               s.field(4, 74, 60, tid=s.t('League place')), s.number(64, 74, 16, 225, F_YELLOW), s.fixed(80, 74, 40, 17, F_YELLOW),
               item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]), patch(s.value, VISIBLE, [0])],
                    command(), [rec(RSOFT, R_OPEN, 47)])],
           keys=s.keys(0, s.back))
    # 16: finances: text 255 lines 23-28 (values[0..5] hold 0..5, so the lines are written here)
    money = s.t('Balance', 'Gate money', 'Sponsors', 'Sales', 'Wages', 'Transfers')
    parts = [s.title('Money')]
    for i in range(6):
        parts += [s.field(4, 22 + 12 * i, 60, tid=money, line=i), s.field(64, 22 + 12 * i, 60, tid=R, line=23 + i,
                                                                          font=F_YELLOW if i else F_WHITE, align=1)]
    parts[2] = s.field(64, 22, 60, tid=R, line=23, vfont=6, align=1)
    parts.append(item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]), patch(s.value, VISIBLE, [0])],
                      command(), [rec(RSOFT, R_OPEN, 5)]))
    s.page(16, parts, keys=s.keys(0, s.back))
    # 17: the history of each season (handler 39 steps the season with up and down)
    history = s.t('Season', 'Manager', 'Club', 'League place', 'Cup')
    # the season as the game counts it, from 0; the league place as it keeps it: 0 for the first,
    # 24 while the season runs
    seasons = s.t('1', '2', '3', '4', '5')
    places = s.t(*(['%d%s' % (n, 'th' if 10 < n < 20 else {1: 'st', 2: 'nd', 3: 'rd'}.get(n % 10, 'th'))
                    for n in range(1, 25)] + ['-']))
    s.t('Last 32', 'Last 16', 'Quarter-final', 'Semi-final', 'Final', at=31)
    s.page(17, [s.title('History'),
                s.field(4, 20, 60, tid=history, line=0), s.field(64, 20, 20, tid=seasons, vline=3, font=F_YELLOW),
                s.field(4, 32, 60, tid=history, line=1), s.rows(4, 42, 120, 0, F_YELLOW), s.rows(4, 52, 120, 1, F_YELLOW),
                s.field(4, 64, 60, tid=history, line=2), s.rows(64, 64, 60, 2, F_YELLOW),
                s.field(4, 76, 60, tid=history, line=3), s.field(64, 76, 60, tid=places, vline=4, font=F_YELLOW),
                s.field(4, 88, 60, tid=history, line=4), s.rows(64, 88, 60, 5, F_YELLOW),
                item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]), patch(s.value, VISIBLE, [0])],
                     command(39), [rec(RSOFT, R_OPEN, 47)])],
           keys=s.keys(0, s.back), cursor=True)
    # 37: the season's verdict (text values[58]); the career ends
    s.page(37, [s.title('End of season'), item(4, 40, 120, 60, body_tpl, [patch_value(body, TEXT_ID, 58), patch(body, LINE, [0])]),
                item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]), patch(s.value, VISIBLE, [0])],
                     command(), [rec(LSOFT, R_OPEN, 0)])],
           keys=s.keys(s.ok))


def hidden_keys(s, recs, handler=255):
    """An invisible selectable item that only carries a page's key records."""
    return item(0, 0, 1, 1, s.row, [patch(s.plain, VISIBLE, [0]), patch(s.label, VISIBLE, [0]),
                                    patch(s.value, VISIBLE, [0])], command(handler), recs)


def pad(columns, n):
    """Invisible columns, so that a row has the number of hook-42 leaves its page counts."""
    return columns + [(0, 0, 1, 'box', 1)] * n


def league_pages(s):
    """The league menu (51), the current round (19), the own fixtures (20), the cup (18) and the
    table (23)."""
    m = s.m
    R = Menu1.ROWS
    s.t([('v', 162)], [('v', 163)], at=105)
    s.t([('v', 220), '-', ('v', 221)], at=87)
    s.t('H', at=103)
    s.t('A', at=104)
    # 51: the league menu; command 104 makes the round page return here
    s.menu_page(51, 'League', [('This round', [rec(LSOFT, R_CMD, 104), rec(LSOFT, R_OPEN, 19)]),
                               ('Table', [rec(LSOFT, R_CMD, 104), rec(LSOFT, R_OPEN, 23)]),
                               ('My fixtures', [rec(LSOFT, R_OPEN, 20)])], back=5)

    def pairing_rows(recs, handler=255):
        return s.list_rows(24, 11, 8, [(2, 1, 46, 'text', F_PLAIN), (50, 1, 10, 'text', F_WHITE),
                                       (64, 1, 10, 'text', F_WHITE), (76, 1, 46, 'text', F_PLAIN)],
                           recs, handler,
                           per_row=lambda r: [(0, 'tid', R), (0, 'vline', 6 * r), (0, 'vfont', 6 * r + 4),
                                              (1, 'tid', R), (1, 'vline', 6 * r + 2),
                                              (2, 'tid', R), (2, 'vline', 6 * r + 3),
                                              (3, 'tid', R), (3, 'vline', 6 * r + 1), (3, 'vfont', 6 * r + 5)])
    # 19: the current round of the own league; left soft key: command 58 (the second half, or the
    # hub), right: 95 (the table after a match, or back)
    rounds = s.t('Next round', 'Round results', 'Half time', 'Full time')
    s.list_page(19, [s.field(0, 4, 128, tid=rounds, vline=84, font=F_YELLOW, align=2)]
                + pairing_rows([rec(LSOFT, R_CMD, 58), rec(RSOFT, R_CMD, 95)]), 8, 11,
                keys=s.keys(s.t('Next'), 48))
    # 18: the cup, a round at a time (handler 66: left and right); command 76 goes on
    s.list_page(18, [s.field(0, 4, 128, tid=31, vline=57, font=F_YELLOW, align=2),
                     s.field(0, 14, 128, tid=s.t('< round >'), align=2)]
                + pairing_rows([rec(LSOFT, R_CMD, 76), rec(RSOFT, R_CMD, 76)], 66), 8, 11,
                keys=s.keys(s.ok, s.back))
    # 20: the own fixtures: date, home or away, opponent, result; select shows the opponent's squad
    fixture_rows = s.list_rows(16, 11, 9, pad([(0, 1, 30, 'text', F_PLAIN), (32, 1, 8, 'text', F_YELLOW),
                                               (42, 1, 52, 'text', F_WHITE), (96, 1, 26, 'text', F_YELLOW)], 7),
                               [rec(LSOFT, R_CMD, 48), rec(LSOFT, R_CMD, 45), rec(RSOFT, R_OPEN, 51)],
                               per_row=lambda r: [(0, 'tid', R), (0, 'vline', 5 * r + 3), (1, 'vtid', 5 * r + 2),
                                                  (1, 'line', 0), (2, 'tid', R), (2, 'vline', 5 * r),
                                                  (3, 'tid', R), (3, 'vline', 5 * r + 1)])
    s.list_page(20, [s.title('My fixtures')] + fixture_rows, 9, 11, keys=s.keys(s.t('Squad'), s.back))
    # 23: the table (handler 28: left and right change the league); select shows a club's squad
    table_rows = s.list_rows(24, 11, 8, pad([(0, 1, 8, 'number', 2), (10, 1, 38, 'text', F_PLAIN),
                                             (48, 1, 10, 'number', 2), (60, 1, 10, 'number', 2),
                                             (72, 1, 10, 'number', 2), (84, 1, 10, 'number', 2),
                                             (96, 1, 12, 'number', 3), (110, 1, 12, 'number', 3)], 3),
                             [rec(LSOFT, R_CMD, 96), rec(RSOFT, R_CMD, 97)], 28,
                             per_row=lambda r: [(0, 'vvalue', 102 + 7 * r), (1, 'tid', R), (1, 'vline', 1 + 2 * r),
                                                (1, 'vfont', 2 + 2 * r)]
                             + [(2 + k, 'vvalue', 103 + 7 * r + k) for k in range(6)])
    heads = s.t('Club', 'P', 'W', 'D', 'L', 'GD', 'Pt')
    header = [s.field(x, 13, w, tid=heads, line=i, font=F_YELLOW, align=1 if i else 0)
              for i, (x, w) in enumerate(((12, 38), (50, 10), (62, 10), (74, 10), (86, 10), (98, 12), (112, 12)))]
    s.list_page(23, [s.rows(0, 2, 128, 0, F_YELLOW, align=2)] + header + table_rows,
                8, 11, keys=s.keys(s.t('Squad'), s.back))


def footer(s, y):
    """The two clubs' names of a match (lines values[0] and values[1]) over bars in their kit
    colours (hooks 6 and 7 give the bars' places)."""
    m = s.m
    spot = m.element(box(1, 1, visible=False))
    return [container(2, y, 60, 10, [leaf(0, 0, 1, 1, spot, 0, 6)]), container(66, y, 60, 10, [leaf(0, 0, 1, 1, spot, 0, 7)]),
            s.rows(2, y, 60, 0, F_WHITE), s.rows(66, y, 60, 1, F_WHITE, align=1)]


POSITIONS = ('GK', 'CB', 'LB', 'RB', 'DM', 'CM', 'LM', 'RM', 'AM', 'ST', 'Sub')
# a player's own position (field 23): code 10 is a wide forward, not the bench
CODES = POSITIONS[:10] + ('WF',)
FORMATIONS = ('4-4-2', '4-1-2-1-2', '4-3-3', '3-5-2', '5-3-2', '3-4-3', '4-5-1', '5-4-1', '4-4-1-1', '3-4-2-1',
              '4-2-3-1', '4-3-2-1')
STYLES = ('Defensive', 'Balanced', 'Attacking', 'Counter', 'Possession', 'Pressing')


def squad_list(s, pid, title, recs, keys, fitness=False):
    """A squad list (30, 31, 33, 34): place, name and state per row; handler 34 opens the player
    card with the left key. 34 shows fitness and rating instead of the state, in seven rows: the
    rows' fitness (values[row + 200]) follows their levels (values[row + 193])."""
    R = Menu1.ROWS
    positions = s.texts_positions
    states = s.t('', 'Card', 'Hurt', 'Off', 'Hurt', 'Off', 'Off', 'Off')
    if fitness:
        columns = [(0, 1, 16, 'text', F_PLAIN), (18, 1, 64, 'text', F_WHITE), (84, 1, 16, 'number', 3),
                   (104, 1, 18, 'number', 2)]
        per_row = lambda r: [(0, 'tid', positions), (0, 'vline', r + 61), (1, 'tid', R), (1, 'vline', r + 6),
                             (1, 'vfont', r + 28), (2, 'vvalue', r + 200), (3, 'vvalue', r + 127)]
        columns = pad(columns, 3)
    else:
        columns = [(0, 1, 16, 'text', F_PLAIN), (18, 1, 64, 'text', F_WHITE), (84, 1, 16, 'text', F_YELLOW),
                   (102, 1, 20, 'text', F_RED)]
        per_row = lambda r: [(0, 'tid', positions), (0, 'vline', r + 61), (1, 'tid', R), (1, 'vline', r + 6),
                             (1, 'vfont', r + 28), (2, 'tid', s.texts_codes), (2, 'vline', r + 17),
                             (3, 'tid', states), (3, 'vline', r + 72)]
        columns = pad(columns, 3 if pid != 30 else 7)
    count = 7 if fitness else 10
    rows = s.list_rows(24, 9, count, columns, recs, 34, per_row=per_row)
    # the match tabs (33, 34) show the two clubs, the squads (30, 31) the club's name
    top = footer(s, 12) if pid in (33, 34) else [s.rows(0, 12, 128, 222, F_YELLOW, align=2)]
    s.list_page(pid, [s.title(title)] + top + rows, count, 9, keys=keys)


def squad_pages(s):
    """Squad lists (30, 31, 33, 34), the player card (9, 10, 11), roles (13), instructions (15),
    tactics (28, 29) and the question after a change of order (32)."""
    m = s.m
    R = Menu1.ROWS
    s.texts_positions = s.t(*POSITIONS)
    s.texts_codes = s.t(*CODES)
    formations = s.t(*FORMATIONS)
    styles = s.t(*STYLES)
    s.t('Keep these players?', at=122)
    s.t('Keep the new order?', at=180)
    # 30: another club's squad (back: command 49 to the list it came from)
    squad_list(s, 30, 'Squad', [rec(RSOFT, R_CMD, 49)], s.keys(0, s.back))
    # 31: the own squad; select picks a row, a second row is swapped with it (command 23); back
    # asks whether to keep a new order (103)
    squad_list(s, 31, 'Your squad', [rec(LSOFT, R_CMD, 23), rec(RSOFT, R_CMD, 103)], s.keys(71, s.back))
    # 33: substitutions during a match (command 60); right to fitness; back to the match (33
    # remembers itself as the page to come back to)
    squad_list(s, 33, 'Substitutes', [rec(LSOFT, R_CMD, 60), rec(RIGHT, R_OPEN, 34), rec(RSOFT, R_OPEN, 26)],
               s.keys(3, s.back))
    # 34: fitness and ratings; back to the substitutes
    squad_list(s, 34, 'Fitness', [rec(RSOFT, R_BACK, 0)], s.keys(0, s.back), fitness=True)
    # 32: keep the new order? (command 80: 0 yes, 1 no)
    yes_no = s.t('Yes', 'No')
    s.page(32, [s.field(0, 30, 128, vtid=15, line=0, font=F_YELLOW, align=2),
                s.entry(50, (yes_no, 0), [rec(LSOFT, R_CMD, 80)], up=0),
                s.entry(63, (yes_no, 1), [rec(LSOFT, R_CMD, 80)], down=0)], cursor=True)
    # 9, 10, 11: the player card
    attributes = s.t('', '', '', '', 'Pace', 'Shooting', 'Passing', 'Tackling', 'Heading', 'Stamina', 'Skill',
                     'Reflexes', 'Handling', 'Kicking', 'Diving', 'Agility', 'Stamina', 'Bravery')
    card = s.t('Club', 'Position', 'Age', 'Country', 'Value', 'Form', 'Fitness', 'Offer')
    listed = s.t('', 'Listed')

    def card_parts(own):
        parts = [s.rows(0, 2, 128, 3, F_YELLOW, align=2),
                 s.field(2, 12, 40, tid=card, line=0), s.rows(44, 12, 82, 4),
                 s.field(2, 21, 40, tid=card, line=1), s.field(44, 21, 20, tid=s.texts_codes, vline=20, font=F_YELLOW),
                 s.field(66, 21, 20, tid=card, line=2), s.number(90, 21, 14, 232, F_YELLOW),
                 s.field(2, 30, 40, tid=card, line=3), s.rows(44, 30, 82, 19),
                 s.field(2, 39, 40, tid=card, line=4), s.fixed(44, 39, 60, 7, F_YELLOW),
                 s.field(90, 39, 36, tid=listed, vline=9, font=F_RED)]
        for i in range(7):
            parts += [s.field(2, 50 + 9 * i, 60, tid=attributes, vline=10 + i),
                      s.number(64, 50 + 9 * i, 16, 210 + i, F_YELLOW)]
        if own:
            parts += [s.field(84, 50, 40, tid=card, line=5), s.number(84, 59, 16, 218, F_YELLOW),
                      s.field(84, 70, 40, tid=card, line=6), s.number(84, 79, 16, 219, F_YELLOW)]
        return parts
    # 10: another club's player: bid (94) or back to the list (45)
    s.page(10, card_parts(False) + [hidden_keys(s, [rec(LSOFT, R_CMD, 94), rec(RSOFT, R_CMD, 45)])],
           keys=s.keys(s.t('Bid'), s.back))
    # 11: an own player: options (35: roles, or the sale when it came from an offer), back (93)
    s.page(11, card_parts(True) + [hidden_keys(s, [rec(LSOFT, R_CMD, 35), rec(RSOFT, R_CMD, 93)])],
           keys=s.keys(71, s.back))
    # 9: the offer for another club's player, (values[7] + 1) millions; leaving sets the bid
    s.page(9, [s.rows(0, 2, 128, 3, F_YELLOW, align=2),
               s.field(2, 14, 40, tid=card, line=0), s.rows(44, 14, 82, 4),
               s.field(2, 26, 40, tid=card, line=4), s.fixed(44, 26, 60, 7, F_YELLOW),
               s.entry(44, (card, 7), [rec(LEFT, R_DEC, 7), rec(RIGHT, R_INC, 7), rec(LSOFT, R_OPEN, 45),
                                        rec(RSOFT, R_CMD, 54)], up=0, down=0),
               s.fixed(60, 46, 62, 19, F_YELLOW, align=1),
               s.field(0, 62, 128, tid=s.t('Left and right change it'), align=2)],
           keys=s.keys(s.t('Offer'), s.back), cursor=True, variables=[(7, 60, 0)])
    # 13: over 11, the roles and the transfer list (37-40 give a role; 42 closes it)
    roles = s.t('Captain', 'Penalties', 'Free kicks', 'Corners', 'Transfer list', 'Close')
    # each value is 1 where the player has the role (or is on the list)
    no_yes = s.t('No', 'Yes')
    s.menu_page(13, 'Player', [
        {'label': 'Captain', 'value': (no_yes, 79), 'recs': [rec(LSOFT, R_CMD, 37)]},
        {'label': 'Penalties', 'value': (no_yes, 81), 'recs': [rec(LSOFT, R_CMD, 38)]},
        {'label': 'Free kicks', 'value': (no_yes, 83), 'recs': [rec(LSOFT, R_CMD, 39)]},
        {'label': 'Corners', 'value': (no_yes, 85), 'recs': [rec(LSOFT, R_CMD, 40)]},
        {'label': 'On the list', 'value': (no_yes, 77), 'recs': [rec(LSOFT, R_INC, 77)]},
        {'label': 'Close', 'recs': [rec(LSOFT, R_CMD, 42)]}],
        variables=[(77, 0x80 | 2, 0)], extra=[s.panel(0, 0, 128, 128, fill=PITCH, outline=LIGHT)])
    # 12: over 11 in a quick match: nothing to set
    s.page(12, [s.panel(14, 44, 100, 30), s.field(14, 50, 100, tid=s.t('Quick match'), align=2),
                hidden_keys(s, [rec(LSOFT, R_CMD, 102), rec(RSOFT, R_CMD, 102)])], keys=s.keys(s.ok))
    # 15: two instructions (handlers 51 and 52); leaving keeps them
    instructions = s.t('Short passes', 'Long balls', 'Wing play', 'Through balls', 'Pressing', 'Offside trap',
                       'Man marking', 'Zonal marking', 'Counter', 'Keep the ball')
    s.menu_page(15, 'Instructions', [
        {'label': 'First', 'value': (instructions, 50), 'handler': 51},
        {'label': 'Second', 'value': (instructions, 51), 'handler': 52}], back=47)

    # 28, 29: formation (values[6], left and right) and style (values[7], up and down), stored in
    # menuRecord[4] and [5]; command 20 stores, 107 reopens the page to move the markers
    def tactics(pid, title):
        marker = m.element(box(5, 5, fill=YELLOW, outline=BLACK))
        pitch = [leaf(0, 0, 5, 5, marker, 0, 43 + k) for k in range(11)]
        recs = []
        for key, kind, var in ((LEFT, R_DEC, 6), (RIGHT, R_INC, 6), (UP, R_INC, 7), (DOWN, R_DEC, 7)):
            recs += [rec(key, kind, var), rec(key, R_CMD, 20), rec(key, R_CMD, 107 if pid == 28 else 44)]
        recs.append(rec(RSOFT, R_SAVE_BACK, 0))
        s.page(pid, [s.title(title)] + footer(s, 12) + [
                     s.field(2, 24, 50, tid=s.t('Formation'), font=F_WHITE), s.field(54, 24, 72, tid=formations, vline=6, font=F_YELLOW),
                     s.field(2, 33, 50, tid=s.t('Style'), font=F_WHITE), s.field(54, 33, 72, tid=styles, vline=7, font=F_YELLOW),
                     container(18, 44, 92, 66, [leaf(0, 0, 92, 66, m.element(box(92, 66, fill=(50, 120, 50), outline=WHITE)))]
                               + pitch),
                     hidden_keys(s, recs)],
               keys=s.keys(0, s.back), variables=[(6, 0x40 | 0x80 | 12, 4), (7, 0x40 | 0x80 | 6, 5)])
    tactics(28, 'Tactics')
    tactics(29, 'Tactics')


def transfer_pages(s):
    """The search (14), its results (24), nothing found (43) and the bid's confirmation (45)."""
    m = s.m
    R = Menu1.ROWS
    groups = s.t('Goalkeeper', 'Defender', 'Midfielder', 'Forward')
    search = s.t('League', 'Club', 'Position', 'Up to', 'Search')
    # 14: league (handler 31) and club (32) to search in, the position group (values[9]) and the
    # price limit (values[10], line 6: (values[10] + 1) millions); command 7 searches
    s.page(14, [s.title('Find players'),
                s.entry(18, (search, 0), [rec(RSOFT, R_OPEN, 5)], 31, up=0), s.rows(60, 20, 64, 87, F_YELLOW, align=1),
                s.entry(31, (search, 1), [rec(RSOFT, R_OPEN, 5)], 32), s.rows(60, 33, 64, 88, F_YELLOW, align=1),
                s.entry(44, (search, 2), [rec(LEFT, R_DEC, 9), rec(RIGHT, R_INC, 9), rec(RSOFT, R_OPEN, 5)],
                        value=(groups, 9)),
                s.entry(57, (search, 3), [rec(LEFT, R_DEC, 10), rec(RIGHT, R_INC, 10), rec(RSOFT, R_OPEN, 5)]),
                s.fixed(60, 59, 64, 6, F_YELLOW, align=1),
                s.entry(74, (search, 4), [rec(LSOFT, R_CMD, 7), rec(RSOFT, R_OPEN, 5)], down=0)],
           keys=s.keys(right=s.back), cursor=True, variables=[(9, 0x80 | 4, 0), (10, 40, 9)])
    # 24: the results, name and club per row; keys 9 and 3 turn the pages; select shows the card
    result_rows = s.list_rows(24, 12, 8, [(2, 1, 70, 'text', F_WHITE), (74, 1, 48, 'text', F_PLAIN)],
                              [rec(LSOFT, R_CMD, 21), rec(LSOFT, R_OPEN, 10), rec(RSOFT, R_OPEN, 14)],
                              per_row=lambda r: [(0, 'tid', R), (0, 'vline', 1 + 2 * r), (1, 'tid', R),
                                                 (1, 'vline', 2 + 2 * r)])
    s.list_page(24, [s.title('Players found'), s.number(40, 14, 20, 226, F_YELLOW), s.field(62, 14, 8, tid=s.t('/')),
                     s.number(70, 14, 20, 227, F_YELLOW, align=0)] + result_rows, 8, 12,
                keys=s.keys(s.t('Card'), s.back))
    # 43: over 14 when nothing is found
    s.page(43, [s.panel(8, 44, 112, 30), s.field(8, 54, 112, tid=s.t('Nobody found'), align=2),
                hidden_keys(s, [rec(LSOFT, R_CMD, 102), rec(RSOFT, R_CMD, 102)])], keys=s.keys(s.ok))
    # 45: confirm the bid (command 22 queues it; the answer comes a week later)
    s.page(45, [s.title('Make the bid?'), s.fixed(0, 24, 128, 9, F_YELLOW, align=2),
                s.entry(44, (s.t('Yes', 'No'), 0), [rec(LSOFT, R_CMD, 22), rec(LSOFT, R_OPEN, 5)], up=0),
                s.entry(57, (s.t('Yes', 'No'), 1), [rec(LSOFT, R_OPEN, 9)], down=0)], cursor=True)


def match_pages(s):
    """A match: the quick match's two clubs (22), the announcement (53, 54), the live match (26)
    with its statistics (25), zones (27), events (35), the pause (38), the substitution (39), the
    quick match's result (55)."""
    m = s.m
    R = Menu1.ROWS
    s.t('Match', at=83)
    s.t('Full time', at=63)
    s.t('Statistics', at=82)
    s.t('After the half', at=65)
    s.t('!', at=185)
    s.t('', '', at=188)
    s.t('-', at=77)
    s.t([('v', 187), '%'], at=72)
    s.t('Touring', at=124)
    s.t('Norhaven', 'Ostberg', 'Sudport', 'Valmont', at=34)
    s.t('Table', at=192)
    kinds = s.t('Friendly', 'League', 'Cup', '', 'Friendly')
    periods = s.t('1st half', '2nd half', 'Extra time', 'Extra time', 'Penalties', 'Half time', 'End')
    # 22: the quick match's two clubs (handlers 72-75); play: command 25 takes the first club,
    # 79 opens the announcement; leaving queues the friendly
    pick = s.t('Your league', 'Your club', 'Their league', 'Their club', 'Play')
    s.page(22, [s.title('Quick match')]
           + [s.entry(16 + 22 * i, (pick, i), [rec(RSOFT, R_OPEN, 0)], 72 + i, up=-1 if i else 0) for i in range(4)]
           + [s.rows(8, 27 + 22 * i, 116, i, F_YELLOW) for i in range(4)]
           + [s.entry(106, (pick, 4), [rec(LSOFT, R_CMD, 25), rec(LSOFT, R_CMD, 79), rec(RSOFT, R_OPEN, 0)], down=0)],
           keys=s.keys(right=s.back), cursor=True)
    # 53, 54: before the match: the clubs, the kind and the attendance; kick-off is command 50,
    # 11 goes back without playing
    pre = s.t('Kick off', 'Tactics', 'Squad', 'Not now')
    for pid, tactics in ((53, 28), (54, 29)):
        s.page(pid, [s.title('Match day'), s.rows(0, 18, 128, 10, F_YELLOW, align=2), s.field(0, 27, 128, tid=s.t('v'), align=2),
                     s.rows(0, 36, 128, 11, F_YELLOW, align=2),
                     s.field(0, 46, 128, tid=kinds, vline=12, align=2), s.fixed(0, 55, 64, 29, F_PLAIN, align=1),
                     s.field(66, 55, 60, tid=s.t('fans'), font=F_PLAIN),
                     s.entry(68, (pre, 0), [rec(LSOFT, R_CMD, 50)], up=0),
                     s.entry(81, (pre, 1), [rec(LSOFT, R_OPEN, tactics)]),
                     s.entry(94, (pre, 2), [rec(LSOFT, R_CMD, 81)]),
                     s.entry(107, (pre, 3), [rec(LSOFT, R_CMD, 11)], down=0)], cursor=True)

    # 26: the live match: minute, score, period, commentary (line values[5]); the possession bar
    # (hook 22). Select: pause or go on after a break (command 2); left tactics, right
    # substitutes, up statistics, down events
    comment = m.element(text(124, 40, R, wrap=True, font=F_WHITE))
    comment_tpl = m.template(container(0, 0, 124, 40, [leaf(0, 0, 124, 40, comment)]))
    s.page(26, [s.field(0, 2, 128, vtid=50, font=F_YELLOW, align=2)] + footer(s, 12) + [
        s.number(40, 26, 18, 220, F_YELLOW), s.field(60, 26, 8, tid=s.t('-'), align=2), s.number(70, 26, 18, 221, F_YELLOW, align=0),
        s.field(2, 36, 60, tid=periods, vline=16), s.number(100, 36, 16, 167), s.field(118, 36, 8, tid=s.t("'")),
        container(14, 46, 100, 8, [leaf(0, 0, 100, 8, m.element(box(100, 8, visible=False)), 0, 22)]),
        item(2, 58, 124, 40, comment_tpl, [patch_value(comment, LINE, 5)]),
        hidden_keys(s, [rec(LSOFT, R_CMD, 2), rec(LEFT, R_OPEN, 28), rec(RIGHT, R_OPEN, 33), rec(UP, R_OPEN, 25),
                        rec(DOWN, R_OPEN, 35)])],
        keys=s.keys(s.t('Menu'), 0))
    # 38: over 26 while playing (command 2): resume (5)
    s.page(38, [s.panel(8, 34, 112, 60), s.field(8, 40, 112, tid=s.t('Paused'), font=F_YELLOW, align=2),
                s.field(8, 52, 112, tid=s.t('Left tactics, right subs'), align=2),
                s.field(8, 62, 112, tid=s.t('Up stats, down events'), align=2),
                hidden_keys(s, [rec(LSOFT, R_CMD, 5), rec(RSOFT, R_CMD, 5)])], keys=s.keys(s.t('Resume')))
    # 25: statistics, home and away
    stats = s.t('Shots', 'On target', 'Off target', 'Fouls', 'Offsides', 'Corners', 'Possession', 'Cards')
    parts = [s.field(0, 2, 128, vtid=51, font=F_YELLOW, align=2)] + footer(s, 12)
    for i in range(8):
        parts += [s.number(2, 26 + 10 * i, 20, 168 + 2 * i, F_YELLOW), s.field(24, 26 + 10 * i, 80, tid=stats, line=i, align=2),
                  s.number(106, 26 + 10 * i, 20, 169 + 2 * i, F_YELLOW)]
    s.page(25, parts + [hidden_keys(s, [rec(RSOFT, R_BACK, 0), rec(LSOFT, R_CMD, 2)])], keys=s.keys(s.t('Menu'), s.back))
    # 27: the thirds of the pitch (hook 23: the game writes the three shares)
    s.page(27, [s.title('Zones')] + footer(s, 12) + [leaf(4, 40, 120, 30, m.element(box(120, 30, fill=DARK, outline=LIGHT)), 0, 23),
                s.field(4, 74, 120, tid=s.t('Defence  Midfield  Attack'), align=2),
                hidden_keys(s, [rec(RSOFT, R_BACK, 0), rec(LSOFT, R_CMD, 2)])], keys=s.keys(s.t('Menu'), s.back))
    # 35: the match's events: icon (hook 29), minute, what and who
    what = s.t('Goal', 'Booked', 'Sent off', 'On', 'Off')
    icon = m.element(box(6, 6, fill=WHITE, outline=BLACK))
    rows = []
    event_tpl = m.template(container(0, 0, 124, 10, [leaf(1, 2, 6, 6, icon, 0, 29)] + [
        leaf(x, 1, w, 9, e, a, 42) for (x, w, e, a) in (
            (10, 14, m.element(number(3, F_YELLOW)), 1), (26, 34, m.element(text(34, 9, what, font=F_WHITE)), 0),
            (62, 60, m.element(text(60, 9, R, font=F_WHITE)), 0))]))
    elements = [m.elements[-3:]]
    num_e, what_e, who_e = len(m.elements) - 3, len(m.elements) - 2, len(m.elements) - 1
    for r in range(6):
        rows.append(item(2, 24 + 11 * r, 124, 10, event_tpl,
                         [patch_value(num_e, NUMBER_VALUE, 233 + r, 4), patch_value(what_e, LINE, 18 + 2 * r),
                          patch_value(who_e, LINE, 19 + 2 * r)], command(up=-1, down=1), [rec(RSOFT, R_BACK, 0), rec(LSOFT, R_CMD, 2)]))
    s.list_page(35, [s.title('Events')] + footer(s, 12) + rows, 6, 11, keys=s.keys(s.t('Menu'), s.back))
    # 39: over 33: make the substitution (91) or not; 5 closes and reopens the list
    s.page(39, [s.panel(8, 40, 112, 44), s.field(8, 46, 112, tid=s.t('Substitute?'), font=F_YELLOW, align=2),
                s.entry(58, (s.t('Yes', 'No'), 0), [rec(LSOFT, R_CMD, 91), rec(LSOFT, R_CMD, 5)], up=0),
                s.entry(71, (s.t('Yes', 'No'), 1), [rec(LSOFT, R_CMD, 5)], down=0)], cursor=True)
    # 40, 41: confirmations over a match page
    for pid in (40, 41):
        s.page(pid, [s.panel(8, 44, 112, 30), s.field(8, 54, 112, tid=s.t('Done'), align=2),
                     hidden_keys(s, [rec(LSOFT, R_CMD, 102), rec(RSOFT, R_CMD, 102)])], keys=s.keys(s.ok))
    # 55: the quick match's result; leaving ends the match
    s.page(55, [s.title('Result'), s.field(0, 40, 128, tid=s.t('Home win', 'Draw', 'Away win'), vline=15,
                                           font=F_YELLOW, align=2),
        hidden_keys(s, [rec(LSOFT, R_OPEN, 0)])], keys=s.keys(s.ok))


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
    write(menu3())
