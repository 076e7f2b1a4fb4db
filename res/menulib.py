"""Builds the menu files GameMenu reads: /menuNN.bin (pages, node trees, elements, fonts, images)
and /menuNN.txb (texts).

menuNN.bin (16-bit values little-endian):
  [2-3] page table, [4-5] item template table, [6-7] element block, [8-9] font table (the element
  block ends there), [12-13] image table, [16] default page.
  Page table: [count], then an offset per page.
  Page: [0] soft-key font, [1] its frame, [2] [3] left and right soft-key text ids, [4] soft-key
  bar element (255 none), [5] soft-key margins (low nibble x, high nibble from the bottom),
  [6] flags (1: the cursor moves over the page's items), [7] variable table size, then 6 bytes
  per variable: [value index][flags][32-bit value or menuRecord index], [first list item]
  [end of list items], two lists ([length][max][16-bit word][16-bit entries]; 0 = none), then the
  root node.
  Node: [flags][x][y][w][h] (16 bits each, relative to the parent), then
    container (flags & 3 < 2): [children][element if flags & 128][highlight element if
      flags & 64][1 byte if flags & 32: children scroll with list 2]; children follow;
    leaf (flags & 3 == 2): [element][placement: alignment | hook << 2];
    item (flags & 3 == 3): [template][patches]; if selectable (flags & 128) a 32-bit command
      word (cursor moves for left, right, up, down in 6-bit fields; page handler in the top byte)
      and [length][input records].
  Template: [0][patches applied when highlighted][node].
  Patch list: [count], then [element][offset - 1][flags][bytes]; flags & 7 bytes follow, or with
  flags & 128 one value index whose value is written big-endian in flags & 7 bytes.
  Element block: an offset per element (from the block start), then the elements:
    1 sprite [1 visible][sheet][metadata frame][image]
    3 image [1 visible][sheet][image]
    5 box [flags: 1 visible, 2 no fill, 4 rounded][w][h][fill rgb][outline rgb][shadow rgb]
      [arc | 128 shadow]
    6 bar [1 visible][sheet][repeat][max][32-bit value big-endian][image]
    7 text, 8 wrapped text [1 visible][w][h][text id][line][font][frame][0]
    12 number [1 visible][digits][forced][font][frame][32-bit value big-endian]
  Font table: 6 bytes per font: [sheet][line height][height][gap][line spacing][255: one frame].
  Image table: [count], then per image three 0-ended paths: image, palette blocks, metadata.

menuNN.txb: [2] + 2 = start of the offset table, [6-7] size of the text buffer; an offset per
text id; a text is [line count] then per line [16-bit length][bytes]. In a line, '{' 1 n shows
values[n - 1]; '{' t n shows line n - 1 of text 257 - t (t 2 and 3: the rows the game writes).
"""
import struct

LEFT, RIGHT, UP, DOWN, FIRE, RSOFT, LSOFT = range(7)

# record types
R_SAVE_OPEN, R_OPEN, R_SAVE_BACK, R_BACK, R_INC, R_DEC, R_JUMP, R_DATA = 0, 1, 2, 3, 4, 5, 6, 7
R_CMD = 10


def u16(v):
    return struct.pack('<H', v & 0xffff)


# ---------------------------------------------------------------- elements

def box(w, h, fill=None, outline=(0, 0, 0), shadow=None, rounded=False, arc=0, visible=True):
    flags = (1 if visible else 0) | (2 if fill is None else 0) | (4 if rounded else 0)
    return bytes([5, flags, w, h] + list(fill or (0, 0, 0)) + list(outline) + list(shadow or (0, 0, 0))
                 + [(arc & 127) | (128 if shadow else 0)])


def text(w, h, text_id, line=0, font=0, frame=0, wrap=False, visible=True):
    return bytes([8 if wrap else 7, 1 if visible else 0, w, h, text_id, line, font, frame, 0])


def number(digits, font=0, frame=0, value=0, forced=0, visible=True):
    return bytes([12, 1 if visible else 0, digits, forced, font, frame]) + struct.pack('>i', value)


def image(sheet, frame=0, visible=True):
    return bytes([3, 1 if visible else 0, sheet, frame])


def sprite(sheet, meta_frame=0, frame=0, visible=True):
    return bytes([1, 1 if visible else 0, sheet, meta_frame, frame])


def bar(sheet, repeat, maximum, value=0, frame=0, visible=True):
    return bytes([6, 1 if visible else 0, sheet, repeat, maximum]) + struct.pack('>i', value) + bytes([frame])


# element byte offsets that patches address
VISIBLE, TEXT_ID, LINE = 1, 4, 5
NUMBER_VALUE = 6


def patch(element, offset, data):
    """Writes the bytes data at the element's byte offset."""
    return (element, offset, bytes(data))


def patch_value(element, offset, value_index, size=1):
    """Writes values[value_index] big-endian in size bytes at the element's byte offset."""
    return (element, offset, value_index, size)


def patches(lst):
    out = bytes([len(lst)])
    for p in lst:
        if len(p) == 3:
            e, off, data = p
            out += bytes([e, off - 1, len(data)]) + data
        else:
            e, off, vi, size = p
            out += bytes([e, off - 1, 128 | size, vi])
    return out


# ---------------------------------------------------------------- input records

def rec(key, kind, arg, when=None):
    """One input record: on key, do kind with arg; when (index, other) uses other while values[index] is 0."""
    if when is None:
        return bytes([kind | key << 4, arg])
    return bytes([kind | key << 4 | 128, arg, when[0], when[1]])


def rec_data(key, index, value):
    """On key, menuRecord[index] = value."""
    return bytes([R_DATA | key << 4, value, index])


def records(lst):
    body = b''.join(lst)
    # the budget counts 2 per record, 2 more per conditional one, 1 more per data record
    budget = 0
    for r in lst:
        budget += 2 + (2 if r[0] & 128 else 0) + (1 if (r[0] & 15) in (7, 8, 9) else 0)
    return bytes([budget]) + body


def command(handler=255, left=0, right=0, up=0, down=0):
    return struct.pack('<I', (up & 63) | (down & 63) << 6 | (left & 63) << 12 | (right & 63) << 18
                       | (handler & 255) << 24)


# ---------------------------------------------------------------- nodes

class Node(object):
    pass


def container(x, y, w, h, children=(), element=None, highlight=None, scroll=False, hscroll=False):
    n = Node()
    flags = (128 if element is not None else 0) | (64 if highlight is not None else 0) \
        | (32 if scroll else 0) | (16 if hscroll else 0)
    body = bytes([len(children)])
    if element is not None:
        body += bytes([element])
    if highlight is not None:
        body += bytes([highlight])
    if scroll:
        body += bytes([0])
    n.parts = [bytes([flags]) + u16(x) + u16(y) + u16(w) + u16(h) + body] + list(children)
    return n


def leaf(x, y, w, h, element, align=0, hook=0):
    n = Node()
    n.parts = [bytes([2]) + u16(x) + u16(y) + u16(w) + u16(h) + bytes([element, align | hook << 2])]
    return n


def item(x, y, w, h, template, patch_list=(), word=None, recs=None):
    """A use of a template; selectable when word is given (then recs are its input records)."""
    n = Node()
    flags = 3 | (128 if word is not None else 0)
    body = bytes([template]) + patches(list(patch_list))
    if word is not None:
        body += word + records(list(recs or []))
    n.parts = [bytes([flags]) + u16(x) + u16(y) + u16(w) + u16(h) + body]
    return n


def flatten(node):
    out = b''
    for p in node.parts:
        out += p if isinstance(p, bytes) else flatten(p)
    return out


# ---------------------------------------------------------------- menu

class Menu(object):
    def __init__(self, number, default_page=0):
        self.number = number
        self.default_page = default_page
        self.texts = {}
        self.elements = []
        self.fonts = []
        self.images = []
        self.templates = []
        self.pages = {}

    def text(self, text_id, *lines):
        """A text of one or more lines; ints in a line are placeholders: ('v', n) values[n], ('r', row, line)."""
        self.texts[text_id] = lines
        return text_id

    def element(self, data):
        self.elements.append(data)
        return len(self.elements) - 1

    def font(self, sheet, line_height, height, gap, spacing, one_frame=True):
        self.fonts.append(bytes([sheet, line_height, height, gap & 255, spacing & 255, 255 if one_frame else 0]))
        return len(self.fonts) - 1

    def image(self, path, blocks='', meta=''):
        self.images.append((path, blocks, meta))
        return len(self.images) - 1

    def template(self, node, highlight=()):
        self.templates.append(bytes([0]) + patches(list(highlight)) + flatten(node))
        return len(self.templates) - 1

    def page(self, page_id, root, keys=(0, 0, 0, 0), softkey_bar=255, margins=0x11, cursor=False,
             variables=(), first_item=0, end_item=0, list1=None, list2=None):
        """keys: (font, frame, left text, right text); variables: (index, flags, value);
        lists: (max, word, [entries])."""
        head = bytes([keys[0], keys[1], keys[2], keys[3], softkey_bar, margins, 1 if cursor else 0])
        var = b''
        for index, flags, value in variables:
            var += bytes([index, flags]) + struct.pack('<i', value)
        head += bytes([len(var)]) + var + bytes([first_item, end_item])
        for lst in (list1, list2):
            if lst is None:
                head += bytes([0])
            else:
                mx, word, entries = lst
                body = bytes([mx]) + u16(word) + b''.join(u16(e) for e in entries)
                head += bytes([len(body)]) + body
        self.pages[page_id] = head + flatten(root)

    # ------------------------------------------------------------ output

    def bin(self):
        out = bytearray(17)
        out[16] = self.default_page
        # element block
        table = b''
        body = b''
        base = 2 * len(self.elements)
        for e in self.elements:
            table += u16(base + len(body))
            body += e
        elements = table + body
        count = max(self.pages) + 1 if self.pages else 0
        page_table_at = len(out)
        page_table_size = 1 + 2 * count
        pages_at = page_table_at + page_table_size
        page_offsets = []
        page_bytes = b''
        for pid in range(count):
            data = self.pages.get(pid)
            if data is None:
                # pages the code never opens in this menu: an empty container
                data = bytes([0, 0, 255, 255, 255, 0x11, 0, 0, 0, 0, 0, 0]) + flatten(container(0, 0, 128, 128))
            page_offsets.append(pages_at + len(page_bytes))
            page_bytes += data
        templates_at = pages_at + len(page_bytes)
        tpl_table_size = 2 * len(self.templates)
        tpl_offsets = []
        tpl_bytes = b''
        for t in self.templates:
            tpl_offsets.append(templates_at + tpl_table_size + len(tpl_bytes))
            tpl_bytes += t
        elements_at = templates_at + tpl_table_size + len(tpl_bytes)
        fonts_at = elements_at + len(elements)
        images_at = fonts_at + 6 * len(self.fonts)
        out[2:4] = u16(page_table_at)
        out[4:6] = u16(templates_at)
        out[6:8] = u16(elements_at)
        out[8:10] = u16(fonts_at)
        out[12:14] = u16(images_at)
        out += bytes([count]) + b''.join(u16(o) for o in page_offsets) + page_bytes
        out += b''.join(u16(o) for o in tpl_offsets) + tpl_bytes
        out += elements
        out += b''.join(self.fonts)
        out += bytes([len(self.images)])
        for path, blocks, meta in self.images:
            out += path.encode('latin-1') + b'\0' + blocks.encode('latin-1') + b'\0' + meta.encode('latin-1') + b'\0'
        assert len(out) < 65536
        return bytes(out)

    def txb(self):
        count = max(self.texts) + 1
        records = []
        longest = 0
        for tid in range(count):
            lines = self.texts.get(tid, ('',))
            rec = bytes([len(lines)])
            for line in lines:
                data = encode_line(line)
                longest = max(longest, shown_length(line))
                rec += u16(len(data)) + data
            records.append(rec)
        head = bytearray(8)
        head[2] = 6  # table at 8
        table_at = 8
        body_at = table_at + 2 * count
        offsets = []
        body = b''
        for r in records:
            offsets.append(body_at + len(body))
            body += r
        size = max(longest + 64, 128)
        head[6:8] = u16(size)
        return bytes(head) + b''.join(u16(o) for o in offsets) + body


def encode_line(line):
    """A line is a string or a list of strings and placeholders ('v', n) / ('r', row, line)."""
    if isinstance(line, str):
        return line.encode('latin-1')
    out = b''
    for part in line:
        if isinstance(part, str):
            out += part.encode('latin-1')
        elif part[0] == 'v':
            out += bytes([123, 1, part[1] + 1])
        else:
            out += bytes([123, 2 if part[1] == 0 else 3, part[2] + 1])
    return out


def shown_length(line):
    if isinstance(line, str):
        return len(line)
    n = 0
    for part in line:
        n += len(part) if isinstance(part, str) else 40
    return n
