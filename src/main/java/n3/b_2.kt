package n3

class b_2(val o: Any)
