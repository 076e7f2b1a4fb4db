"""The referee's whistles, /whistle1.bin and /whistle2.bin: tone data for the Nokia Sound class
(FORMAT_TONE, the Smart Messaging ringing tone: a bit stream of one song with one pattern).

Run `python3 res/tones.py` from the project root: it writes the two files into src/main/resources.
"""
import os

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

A, PAUSE = 10, 0                      # note values: 0 pause, 1 C ... 10 A, 12 B
EIGHTH, SIXTEENTH, HALF = 3, 4, 1     # durations: 0 whole, 1 half, 2 quarter, 3 eighth, 4 16th


class Bits(object):
    def __init__(self):
        self.bits = ''

    def put(self, value, width):
        self.bits += format(value, '0%db' % width)

    def align(self):
        self.bits += '0' * (-len(self.bits) % 8)

    def bytes(self):
        self.align()
        return bytes(int(self.bits[i:i + 8], 2) for i in range(0, len(self.bits), 8))


def tone(notes):
    b = Bits()
    b.put(2, 8)                # two commands
    b.put(0b0100101, 7)        # ringing tone programming
    b.align()
    b.put(0b0011101, 7)        # sound
    b.put(0b001, 3)            # basic song
    b.put(0, 4)                # no title
    b.put(1, 8)                # one pattern
    b.put(0, 3)                # pattern header
    b.put(0, 2)                # pattern A
    b.put(0, 4)                # no loop
    b.put(4 + len(notes), 8)   # instructions: scale, style, tempo, volume and the notes
    b.put(0b010, 3); b.put(2, 2)       # scale 3 (a high whistle)
    b.put(0b011, 3); b.put(2, 2)       # staccato
    b.put(0b100, 3); b.put(20, 5)      # tempo
    b.put(0b101, 3); b.put(12, 4)      # volume
    for note, duration in notes:
        b.put(0b001, 3); b.put(note, 4); b.put(duration, 3); b.put(0, 2)
    b.align()
    b.put(0, 8)                # command end
    return b.bytes()


if __name__ == '__main__':
    # 1: a short blast (fouls, kick-off); 2: the long whistle at the end of a half
    for name, notes in (('whistle1', [(A, EIGHTH)]),
                        ('whistle2', [(A, EIGHTH), (PAUSE, SIXTEENTH), (A, EIGHTH), (PAUSE, SIXTEENTH), (A, HALF)])):
        with open(os.path.join(OUT, name + '.bin'), 'wb') as f:
            f.write(tone(notes))
