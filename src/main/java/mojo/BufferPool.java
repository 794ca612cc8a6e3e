/*
 * Hands out vertex buffers by integer id, each id being its slot index. A freed slot is reused by
 * the next allocation.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

public final class BufferPool extends BufferAllocator {

  private VertexBuffer[] slots = new VertexBuffer[ 4 ];
  private int count;

  public BufferPool() {
    super();
    instance = this;
  }

  @Override
  public final int allocate( int size ) {
    // Every allocation creates a new dynamic-draw buffer; the size goes straight to the renderer.
    VertexBuffer buffer = GlRenderer.instance.createVertexBuffer( size, GL11.GL_DYNAMIC_DRAW );
    int result = -1;
    VertexBuffer[] list = slots;
    // The first null slot below count is reused; otherwise the buffer is appended, doubling the
    // array when full, e.g. 4 slots grow to 8.
    for( int i = 0, len = count; i < len; i++ ) {
      if( list[ i ] == null ) {
        result = i;
        break;
      }
    }
    if( result == -1 ) {
      if( slots.length == count ) {
        VertexBuffer[] newBuffers = new VertexBuffer[ count * 2 ];
        AppHost.copyObjects( slots, 0, newBuffers, 0, count );
        slots = newBuffers;
      }
      result = count++;
    }
    slots[ result ] = buffer;
    return result;
  }

  @Override
  public final void release( int bufferId ) {
    // Disposes the buffer and nulls the slot so allocate can hand that id out again.
    slots[ bufferId ].dispose();
    slots[ bufferId ] = null;
  }

  @Override
  public final VertexBuffer get( int bufferId ) {
    return slots[ bufferId ];
  }

  @Override
  public final int getStride( int bufferId ) {
    // always 0
    return 0;
  }
  
}
