"""Generator of the match-engine and calendar data: /misc.bin, /treedata.fmx and /export.fmx.

Run `python3 res/engine.py` from /work/main. It reads three plain text files next to it:
    misc.txt    the tables of misc.bin (calendar, money, kit colours, periods, formations,
                commentary words, move masks and action types)
    tree.txt    the match event tree (treedata.fmx)
    export.txt  the commentary lines (export.fmx)
and writes the three binaries into src/main/resources. The formats are described at the top of
each text file; the readers are Game.loadGameData (misc.bin, treedata.fmx), Game.placeMove
(the tree walk) and GameMenu.composeLine case 26 / writeMarkedText (export.fmx).
The output depends only on the text files.
"""
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def fail(where, message):
    sys.exit('engine.py: %s: %s' % (where, message))


# ---------------------------------------------------------------------------------------------
# misc.txt

def read_sections(path):
    """Return {section name: [(line number, [words])]}; comments and blank lines are dropped."""
    sections = {}
    current = None
    with open(path, encoding='ascii') as f:
        for number, line in enumerate(f, 1):
            line = line.split('#', 1)[0].strip()
            if not line:
                continue
            if line.startswith('[') and line.endswith(']'):
                current = line[1:-1]
                sections[current] = []
            elif current is None:
                fail('%s:%d' % (path, number), 'value outside a section')
            else:
                sections[current].append((number, line.split()))
    return sections


def section(sections, name, count, width=None):
    """The entries of a section, checked to be `count` lines (of `width` words, if given)."""
    if name not in sections:
        fail('misc.txt', 'missing section [%s]' % name)
    rows = sections[name]
    if len(rows) != count:
        fail('misc.txt', '[%s] needs %d entries, has %d' % (name, count, len(rows)))
    for number, words in rows:
        if width is not None and len(words) != width:
            fail('misc.txt:%d' % number, '[%s] needs %d values per line' % (name, width))
    return rows


def number(word, where, low, high):
    try:
        value = int(word, 0)
    except ValueError:
        fail(where, '%r is not a number' % word)
    if not low <= value <= high:
        fail(where, '%d is outside %d..%d' % (value, low, high))
    return value


def pack_date(words, where):
    """day month year -> day<<10 | month<<5 | (year-2000), as addDays and compareDates read it."""
    day = number(words[0], where, 1, 31)
    month = number(words[1], where, 1, 12)
    year = number(words[2], where, 2000, 2031)
    return day << 10 | month << 5 | (year - 2000)


def read_misc(path):
    """Parse misc.txt into the values misc.bin needs, plus the mask and action names."""
    s = read_sections(path)
    misc = {}
    misc['friendly_dates'] = [pack_date(w, 'misc.txt:%d' % n)
                              for n, w in section(s, 'friendly_dates', 3, 3)]
    misc['league_dates'] = [pack_date(w, 'misc.txt:%d' % n)
                            for n, w in section(s, 'league_dates', 46, 3)]
    for name in ('friendly_dates', 'league_dates'):
        dates = misc[name]
        for a, b in zip(dates, dates[1:]):
            if date_key(a) >= date_key(b):
                fail('misc.txt', '[%s] must be in date order' % name)
    misc['budget_start'] = [number(w[0], 'misc.txt:%d' % n, 0, 21)
                            for n, w in section(s, 'budget_start', 3, 1)]
    misc['budget_sponsor'] = [number(w[0], 'misc.txt:%d' % n, 0, 21)
                              for n, w in section(s, 'budget_sponsor', 3, 1)]
    misc['month_days'] = [number(w[0], 'misc.txt:%d' % n, 28, 31)
                          for n, w in section(s, 'month_days', 12, 1)]
    misc['ordinal_suffix'] = [number(w[0], 'misc.txt:%d' % n, 0, 3)
                              for n, w in section(s, 'ordinal_suffix', 10, 1)]
    misc['kit_colours'] = [number('0x' + w[0], 'misc.txt:%d' % n, 0, 0xFFFFFF)
                           for n, w in section(s, 'kit_colours', 13, 1)]
    misc['period_end'] = [number(w[0], 'misc.txt:%d' % n, 0, 127)
                          for n, w in section(s, 'period_end', 5, 1)]
    misc['period_start'] = [number(w[0], 'misc.txt:%d' % n, 0, 127)
                            for n, w in section(s, 'period_start', 5, 1)]
    positions = []
    for n, w in s.get('pitch_positions', []):
        positions += [number(v, 'misc.txt:%d' % n, 0, 100) for v in w]
    if len(positions) != 54:
        fail('misc.txt', '[pitch_positions] needs 54 values, has %d' % len(positions))
    misc['pitch_positions'] = positions
    groups = section(s, 'position_groups', 11, 2)
    for i, (n, w) in enumerate(groups):
        if number(w[0], 'misc.txt:%d' % n, 0, 10) != i:
            fail('misc.txt:%d' % n, 'position codes must run 0..10 in order')
    misc['position_groups'] = [number(w[1], 'misc.txt:%d' % n, 0, 4) for n, w in groups]
    misc['formation_rows'] = []
    misc['formation_slots'] = []
    for i, (n, w) in enumerate(section(s, 'formations', 12, 18)):
        where = 'misc.txt:%d' % n
        if number(w[0], where, 0, 11) != i:
            fail(where, 'formations must be numbered 0..11 in order')
        rows = [number(v, where, 0, 10) for v in w[1:7]]
        slots = [number(v, where, 0, 10) for v in w[7:18]]
        check_formation(rows, slots, where)
        misc['formation_rows'].append(rows)
        misc['formation_slots'].append(slots)
    misc['words'] = []
    for i, (n, w) in enumerate(section(s, 'words', 50, 2)):
        if number(w[0], 'misc.txt:%d' % n, 0, 49) != i:
            fail('misc.txt:%d' % n, 'words must be numbered 0..49 in order')
        misc['words'].append(w[1])
    if len(set(misc['words'])) != 50:
        fail('misc.txt', '[words] must all differ (writeMarkedText emits one name per match)')
    misc['masks'] = {}
    for n, w in s.get('masks', []):
        if len(w) != 2:
            fail('misc.txt:%d' % n, 'a mask line is <name> <value>')
        misc['masks'][w[0]] = number(w[1], 'misc.txt:%d' % n, 1, 0xFFFFFFFF)
    misc['actions'] = []
    misc['action_numbers'] = {}
    for i, (n, w) in enumerate(section(s, 'actions', 18, 4)):
        where = 'misc.txt:%d' % n
        if number(w[0], where, 0, 17) != i:
            fail(where, 'actions must be numbered 0..17 in order')
        next_mask = mask_value(w[2], misc['masks'], where)
        if next_mask >= 1 << 31:
            fail(where, 'a next mask must fit in 31 bits')
        clear = number(w[3], where, 0, 1)
        misc['actions'].append((w[1], next_mask, clear))
        misc['action_numbers'][w[1]] = i
    return misc


def date_key(packed):
    return (packed & 31, packed >> 5 & 31, packed >> 10 & 31)


def check_formation(rows, slots, where):
    """The shape chooseSlot and layoutPositions expect, and slot codes that agree with it."""
    count = rows[0]
    if count not in (3, 4, 5):
        fail(where, 'the row count must be 3, 4 or 5 (chooseSlot divides by the row sizes)')
    if sum(rows[1:1 + count]) != 10 or any(rows[1 + count:]):
        fail(where, 'the rows must hold 10 players')
    if min(rows[1:1 + count]) < 1:
        fail(where, 'every row needs a player')
    if slots[0] != 0 or 0 in slots[1:] or 10 in slots:
        fail(where, 'place 0 is the goalkeeper (code 0), no other place, and no starter uses 10')


def mask_value(text, masks, where):
    """A mask written as NAME|NAME|... or as a number."""
    value = 0
    for part in text.split('|'):
        if part in masks:
            value |= masks[part]
        else:
            value |= number(part, where, 1, 0xFFFFFFFF)
    return value


def misc_bin(misc):
    """misc.bin, big-endian, in the order loadGameData reads it."""
    out = bytearray()
    for date in misc['friendly_dates'] + misc['league_dates']:
        out += struct.pack('>H', date)
    out += bytes(misc['budget_start'])
    out += bytes(misc['budget_sponsor'])
    out += bytes(misc['month_days'])
    out += bytes(misc['ordinal_suffix'])
    for colour in misc['kit_colours']:
        out += struct.pack('>I', colour)
    out += bytes(misc['period_end'])
    out += bytes(misc['period_start'])
    out += bytes(misc['pitch_positions'])
    out += bytes(misc['position_groups'])
    for slots in misc['formation_slots']:
        out += bytes(slots)
    for rows in misc['formation_rows']:
        out += bytes(rows)
    for word in misc['words']:
        data = word.encode('ascii')
        out += bytes([len(data)]) + data
    for name, next_mask, clear in misc['actions']:
        out += struct.pack('>I', next_mask | clear << 31)
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# export.txt

def read_export(path):
    """Return [(name, text)] in file order; the order is the message index (Game.commentLine)."""
    lines = []
    names = {}
    with open(path, encoding='ascii') as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip('\n')
            if not line.strip() or line.lstrip().startswith('#'):
                continue
            parts = line.split(None, 1)
            if len(parts) != 2:
                fail('export.txt:%d' % number, 'a line is <name> <text>')
            name, text = parts[0], parts[1].strip()
            if name in names:
                fail('export.txt:%d' % number, 'line name %s used twice' % name)
            names[name] = len(lines)
            lines.append((name, text, number))
    return lines, names


# Words in capitals that are ordinary text, not player words.
PLAIN_CAPITALS = {'GOAL'}


def check_words(lines, words):
    """A word in capitals (2+ characters, optionally with a 1- or 2- prefix) must be a player
    word of misc.txt, so a misspelt player word cannot reach the screen as it is."""
    for name, text, number in lines:
        for raw in text.replace(',', ' ').replace('.', ' ').replace('!', ' ').replace('?', ' ') \
                       .replace("'", ' ').split():
            word = raw[2:] if len(raw) > 2 and raw[0] in '12' and raw[1] == '-' else raw
            if len(word) > 1 and word.isupper() and word not in words | PLAIN_CAPITALS:
                fail('export.txt:%d' % number, 'unknown player word %s' % word)


def export_fmx(lines):
    """export.fmx: LE32 message count, then per message LE32 length and the text."""
    out = bytearray(struct.pack('<I', len(lines)))
    for name, text, number in lines:
        data = text.encode('ascii')
        out += struct.pack('<I', len(data)) + data
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# tree.txt

class Option:
    """One move: a node of the 10-byte layout (loadGameData)."""
    def __init__(self):
        self.action = 4
        self.pos = 50
        self.minutes = 0
        self.who = 63          # 63 = no player (stored as -1)
        self.vs = 63
        self.skill = 0
        self.direction = 5     # 5 = every copy weighs 5 tickets (placeMove)
        self.copies = 1
        self.flash = 0
        self.say = None
        self.children = None   # a list of Options, or the name of a list
        self.where = ''
        self.indent = 0


def parse_tree(path, misc, line_names):
    """Return (roots, lists): roots [(name, mask, options, where)], lists {name: options}."""
    roots = []
    lists = {}
    stack = []             # (indent, option list to append to)
    with open(path, encoding='ascii') as f:
        for number, raw in enumerate(f, 1):
            where = 'tree.txt:%d' % number
            text = raw.split('#', 1)[0].rstrip()
            if not text.strip():
                continue
            indent = len(text) - len(text.lstrip(' '))
            words = text.split()
            if words[0] in ('root', 'list'):
                if indent != 0:
                    fail(where, 'root and list lines start in column 1')
                options = []
                if words[0] == 'root':
                    if len(words) != 3 or not words[2].startswith('mask='):
                        fail(where, 'a root line is: root <name> mask=<masks>')
                    roots.append((words[1], mask_value(words[2][5:], misc['masks'], where),
                                  options, where))
                else:
                    if len(words) != 2 or words[1] in lists:
                        fail(where, 'a list line is: list <new name>')
                    lists[words[1]] = options
                stack = [(0, options)]
                continue
            if words[0] != '-' or not stack:
                fail(where, 'expected a root, a list or a "- " option line')
            while stack and indent <= stack[-1][0] and len(stack) > 1:
                stack.pop()
            if indent <= stack[0][0]:
                fail(where, 'options must be indented under their root or list')
            siblings = stack[-1][1]
            if siblings is None:
                fail(where, 'an option with then=<list> cannot also have indented options')
            if siblings and siblings[-1].indent != indent:
                fail(where, 'options of one list must be indented alike')
            option = parse_option(words[1:], misc, line_names, where)
            option.indent = indent
            siblings.append(option)
            if option.children is None:
                option.children = []
                stack.append((indent, option.children))
            else:
                stack.append((indent, None))
    for name, mask, options, where in roots:
        if not options:
            fail(where, 'root %s has no option' % name)
    return roots, lists


def parse_option(words, misc, line_names, where):
    option = Option()
    option.where = where
    tokens = {word: i for i, word in enumerate(misc['words'])}
    for word in words:
        if word == 'flash':
            option.flash = 1
            continue
        if '=' not in word:
            fail(where, 'unknown option field %s' % word)
        key, value = word.split('=', 1)
        if key == 'act':
            if value not in misc['action_numbers']:
                fail(where, 'unknown action %s' % value)
            option.action = misc['action_numbers'][value]
        elif key == 'pos':
            option.pos = number(value, where, 0, 100)
        elif key == 'min':
            option.minutes = number(value, where, 0, 31)
        elif key in ('who', 'vs'):
            if value not in tokens:
                fail(where, 'unknown player word %s' % value)
            setattr(option, key, tokens[value])
        elif key == 'skill':
            option.skill = number(value, where, 0, 6)
        elif key == 'dir':
            if value not in ('up', 'down', 'flat'):
                fail(where, 'dir is up, down or flat')
            option.direction = {'up': 6, 'down': 4, 'flat': 5}[value]
        elif key == 'x':
            option.copies = number(value, where, 1, 20)
        elif key == 'say':
            if value not in line_names:
                fail(where, 'no line %s in export.txt' % value)
            option.say = line_names[value]
        elif key == 'then':
            option.children = value
        else:
            fail(where, 'unknown option field %s' % key)
    if option.say is None:
        fail(where, 'every option needs say=<line>')
    return option


def most_tickets(option):
    """The largest weight placeMove can give one copy: 10 + |bonus| (bonus <= 20) when the
    weight rises with the skill, at most 8 when it falls, 5 when flat."""
    if option.direction > 5:
        return 30
    if option.direction < 5:
        return 8
    return 5


class NodeTable:
    """Lays the tree out as moveTable rows: roots first (chained from the head), then options."""
    def __init__(self, roots, lists, positions):
        self.rows = []           # each: dict of the node fields
        self.positions = positions
        self.list_heads = {}     # id(option list) -> first node index
        self.lists = lists
        self.roots = roots
        for name, mask, options, where in roots:
            self.rows.append({'root': True, 'mask': mask, 'next': 1023, 'first': None})
        for i in range(len(roots) - 1):
            self.rows[i]['next'] = i + 1
        for i, (name, mask, options, where) in enumerate(roots):
            self.rows[i]['first'] = self.place_list(options)

    def place_list(self, options):
        """Emit an option list once (copies included) and return the index of its first node."""
        key = id(options)
        if key in self.list_heads:
            return self.list_heads[key]
        total = sum(most_tickets(o) * o.copies for o in options)
        if total > 100:
            fail(options[0].where, 'this option list can need %d tickets; weightedMoves has 100'
                 % total)
        first = len(self.rows)
        self.list_heads[key] = first
        nodes = []
        for option in options:
            for copy in range(option.copies):
                nodes.append(len(self.rows))
                self.rows.append({'root': False, 'option': option, 'next': 1023, 'first': 1023})
        for a, b in zip(nodes, nodes[1:]):
            self.rows[a]['next'] = b
        for index in nodes:
            option = self.rows[index]['option']
            children = option.children
            if isinstance(children, str):
                if children not in self.lists:
                    fail(option.where, 'no list %s' % children)
                children = self.lists[children]
            if children:
                self.rows[index]['first'] = self.place_list(children)
        return first

    def nearest_position(self, percent):
        best = 0
        for i, value in enumerate(self.positions):
            if abs(value - percent) < abs(self.positions[best] - percent):
                best = i
        return best

    def treedata(self):
        """treedata.fmx: LE32 node count, LE32 head index, then the nodes (little-endian)."""
        if len(self.rows) > 1023:
            fail('tree.txt', '%d nodes; links have 10 bits (1023 = none)' % len(self.rows))
        out = bytearray(struct.pack('<II', len(self.rows), 0))
        for row in self.rows:
            if row['root']:
                # bit 31 set: 8-byte node. Word 1: [2] first option (bits 0-9), [1] next root
                # (bits 10-19), [3] 0. Word 2: the mask, low half [4] and high half [5].
                out += struct.pack('<II', 1 << 31 | row['next'] << 10 | row['first'], row['mask'])
            else:
                o = row['option']
                # Word 1: [4] action (6 bits), [9] position index (7), [7] direction (5),
                # [10] player word (6), [11] other side's player word (6); bit 31 clear.
                word1 = (o.action | self.nearest_position(o.pos) << 6 | o.direction << 13
                         | o.who << 18 | o.vs << 24)
                # Word 2: [2] first child (10 bits), [1] next option (10), [5] message (12).
                word2 = row['first'] | row['next'] << 10 | o.say << 20
                # Short: [8] skill (5 bits), [6] minutes (5), [3] goal flash (2).
                extra = o.skill | o.minutes << 5 | o.flash << 10
                out += struct.pack('<IIH', word1, word2, extra)
        return bytes(out)


def check_masks(roots, misc):
    """Every mask the code or an action can ask for needs 1..40 roots with an option list
    (placeMove divides by the number of matches and keeps at most 40)."""
    code_masks = ['KICKOFF', 'PERIOD', 'PENALTY', 'SUB', 'CHANCE', 'YELLOW', 'RED', 'TACTICS',
                  'FORMATION', 'HALFTIME', 'FULLTIME', 'EXTRATIME', 'SHOOTOUT']
    asked = [(name, misc['masks'][name]) for name in code_masks]
    asked += [(name, mask) for name, mask, clear in misc['actions']]
    for name, mask in asked:
        count = sum(1 for root in roots if root[1] & mask)
        if not 1 <= count <= 40:
            fail('tree.txt', 'mask %s (0x%08x) matches %d roots' % (name, mask, count))


def check_shootout(roots, misc):
    """A shoot-out kick must be one event that hands the ball over (the sides alternate)."""
    turnover = {'GOAL', 'OWNGOAL', 'SAVED', 'LOST', 'GOALKICK', 'SPARE12', 'OFFSIDE'}
    names = [name for name, mask, clear in misc['actions']]
    for name, mask, options, where in roots:
        if mask & misc['masks']['PENALTY']:
            for option in options:
                if option.children or names[option.action] not in turnover:
                    fail(option.where, 'a penalty move must be one event with a turnover')


def main():
    misc = read_misc(os.path.join(HERE, 'misc.txt'))
    lines, line_names = read_export(os.path.join(HERE, 'export.txt'))
    if len(lines) > 1022:
        fail('export.txt', 'message numbers have 12 bits and 1023 means none')
    check_words(lines, set(misc['words']))
    roots, lists = parse_tree(os.path.join(HERE, 'tree.txt'), misc, line_names)
    check_masks(roots, misc)
    check_shootout(roots, misc)
    table = NodeTable(roots, lists, misc['pitch_positions'])
    outputs = {
        'misc.bin': misc_bin(misc),
        'treedata.fmx': table.treedata(),
        'export.fmx': export_fmx(lines),
    }
    for name, data in outputs.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('wrote %s (%d bytes)' % (name, len(data)))


if __name__ == '__main__':
    main()
